/*
 * Runs once the configuration stream completes and hands control back to the presenter to load the
 * next configuration.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

class ConfigurationsCompleteAction(
    val parent: ConfigurationsLoadTask,
) : Action {
    override fun run() {
        parent.presenter.loadNextConfiguration(parent.view)
    }
}
