/*
 * Reacts to a configuration change: it may close the toolbox, then notifies each configuration
 * listener and refreshes the album.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ToolboxView.ToolboxMode.NO_TOOLBOX
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class CloseOnChangeAction(val presenter: ConfiguratorPresenter, val configuration: Configuration) : (ConfiguratorHost) -> Unit {
    override fun invoke(state: ConfiguratorHost) {
        // The toolbox closes only when closeOnFurnitureChange is set and the given configuration
        // is no longer the current one.
        if (presenter.toolbox.closeOnFurnitureChange && !presenter.isCurrentConfiguration(configuration)) {
            presenter.setMode(NO_TOOLBOX)
        }
        for (listener in state.listeners.configurationListeners) {
            listener.onDelete()
            listener.onUndo()
            presenter.sendDialogVisibility()
        }
        presenter.refreshAlbum(state)
    }
}
