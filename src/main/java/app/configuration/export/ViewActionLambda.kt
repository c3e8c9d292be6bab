/*
 * Binds the captured presenter to whichever host this lambda is applied to.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost

class ViewActionLambda(
    val presenter: ScriptController,
) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        host.bindController(presenter)
    }
}
