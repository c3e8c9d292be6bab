/*
 * A stateless singleton that calls onEdit on every configuration listener of the given host.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

object ResetItemsAction : (ConfiguratorHost) -> Unit {
    override fun invoke(controller: ConfiguratorHost) {
        for (listener in controller.listeners.configurationListeners) {
            listener.onEdit()
        }
    }
}
