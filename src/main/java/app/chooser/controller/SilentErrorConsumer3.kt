/*
 * Reports a received Throwable silently to the app error reporter. It then reloads with
 * ReloadAction, which hides the presenter's loading indicator.
 */
package app.chooser.controller

import app.analytics2.AppController
import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorConsumer3<T : Any>(val controller: ScreenshotController) : Consumer<T> {
    override fun accept(t: T) {
        AppController.errorReporter().report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t as Throwable))
        controller.reload(ReloadAction)
    }
}
