package app.chooser.controller.ui

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode

/**
 * Closes the recap toolbox (cart, direct send or recap only) when one shows; any other toolbox
 * stays.
 */
class RecapCloseAction(private val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    private companion object {
        val RECAPS = setOf(ToolboxMode.RECAP_CART, ToolboxMode.RECAP_DIRECT_SEND, ToolboxMode.RECAP_ONLY)
    }

    override fun invoke(host: ConfiguratorHost) {
        if (presenter.toolbox in RECAPS) {
            presenter.toolbox = ToolboxMode.NO_TOOLBOX
            presenter.sendDialogVisibility()
        }
    }
}
