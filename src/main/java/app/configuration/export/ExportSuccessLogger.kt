/*
 * Host callback that, only in screenshot mode, logs the current item and takes a screenshot of the
 * target; otherwise it does nothing.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost

class ExportSuccessLogger(val script: ScriptController) :
    Function1<ConfiguratorHost, Unit> {
    override fun invoke(target: ConfiguratorHost) {
        if (script.isScreenshotMode) {
            println("TalrerelScripts : Successful load for" + script.describeCurrentItem())
            script.takeScreenshot(target)
        }
    }
}
