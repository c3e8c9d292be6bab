package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode

/**
 * Opens the furniture chooser (the catalog toolbox) over the configurator.
 */
class FurnitureChooserRequest(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.toolbox = ToolboxMode.CATALOG
        presenter.sendDialogVisibility()
    }
}
