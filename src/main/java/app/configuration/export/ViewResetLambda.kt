/*
 * Clears the presenter's current script for a host, then resets that host's view, in that order.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost

class ViewResetLambda(
    val presenter: ScriptController,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        presenter.setCurrentScript(host, null)
        host.resetView()
    }
}
