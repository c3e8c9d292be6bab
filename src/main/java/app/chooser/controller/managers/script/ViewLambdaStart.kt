/*
 * Runs the script controller's pending script against the host at start, only when both its scope
 * and its script are set; with either of them missing, the action does nothing.
 */
package app.chooser.controller.managers.script

import app.chooser.controller.ConfiguratorHost
import app.configuration.export.ScriptController

/**
 * Run when the configurator starts: a script set before (screenshot generator) is run on the
 * host now that it shows.
 */
class ViewLambdaStart(private val script: ScriptController) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        val scope = script.scriptScope ?: return
        if (script.script != null) {
            script.runScript(host, scope)
        }
    }
}
