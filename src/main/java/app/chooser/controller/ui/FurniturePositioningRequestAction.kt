package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode

/**
 * Opens the configuration toolbox of the selected furniture, where its parts are placed.
 */
class FurniturePositioningRequestAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.toolbox = ToolboxMode.CONFIGURATION
        presenter.sendDialogVisibility()
    }
}
