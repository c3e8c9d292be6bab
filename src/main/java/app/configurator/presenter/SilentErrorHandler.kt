/*
 * Turns errors reported through MaskSaver's error callback into SILENT crash reports sent through
 * the app implementation, without rethrowing them.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.CrashReporter.ReportConfig as ErrorReporter
import command.MaskSaver

object SilentErrorHandler : MaskSaver.ErrorCallback {
    override fun onError(e: Exception) {
        AppController.appImplementation.send(ErrorReporter(CrashReporter.ReportType.SILENT, e))
    }
}
