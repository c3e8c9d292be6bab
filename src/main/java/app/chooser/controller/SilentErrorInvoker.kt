/*
 * Reports a Throwable as a SILENT report through the app error reporter. It then calls reload with
 * ReloadAction2, which hides the presenter's loading indicator.
 */
package app.chooser.controller

import app.analytics2.AppController
import app.crash.report.CrashReporter

class SilentErrorInvoker(val controller: ScreenshotController) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppController.errorReporter().report(
            CrashReporter.ReportConfig(
                CrashReporter.ReportType.SILENT,
                it
            )
        )
        controller.reload(ReloadAction2)
    }
}
