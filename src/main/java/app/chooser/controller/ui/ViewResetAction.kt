/*
 * When the view resets, it clears a toolbox flagged closeOnFurnitureChange and then resends the
 * dialog visibility.
 */
package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode

/**
 * Run when the 3D view is shown again: a toolbox that closes on a furniture change is closed,
 * since the view shows a new furniture.
 */
class ViewResetAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        if (presenter.toolbox.closeOnFurnitureChange) {
            // Written directly, so no refresh runs here; the sendDialogVisibility call below
            // pushes the change to the banner.
            presenter.toolbox = ToolboxMode.NO_TOOLBOX
        }
        presenter.sendDialogVisibility()
    }
}
