/*
 * Applies a toolbox state that the presenter stored earlier, then discards it.
 */
package app.configurator.presenter

import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ui.ConfiguratorPresenterImpl as ConfiguratorPresenter
import app.configurator.presenter.ToolboxView.ToolboxMode

class ApplyPendingSelection(val presenter: ConfiguratorPresenter) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        // Either half of the pair may be null; both halves are passed to applyToolboxState
        // unchanged.
        val pending: Pair<ToolboxMode?, Boolean?>? = presenter.pendingToolbox
        pending?.let { presenter.applyToolboxState(host, it.first, it.second) }
        // The stored state is cleared even when nothing was pending, so a stored state is never
        // applied again by a later call.
        presenter.pendingToolbox = null
    }
}
