/*
 * After a change, clears the accessories of every accessory listener when isToolboxInList accepts
 * the current toolbox, then always calls closeOnConfigurationEvent.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost

class RefreshAfterChange(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(state: ConfiguratorHost) {
        if (ConfiguratorPresenter.isToolboxInList(presenter.toolbox)) {
            for (listener in state.listenerManager.accessoryListeners) {
                listener.clearAccessories()
            }
        }
        presenter.closeOnConfigurationEvent()
    }
}
