/*
 * Asks every configuration listener of the host to hide its banner. Unlike the other actions, it
 * takes no argument when invoked.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

class RefreshViewsAction(val presenter: ConfiguratorHost) : () -> Unit {

    override fun invoke() {
        for (listener in presenter.listeners.configurationListeners) {
            listener.onHideBanner()
        }
    }
}
