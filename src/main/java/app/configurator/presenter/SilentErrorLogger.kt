/*
 * Error callback that only reports the exception to the app implementation as a silent crash
 * report, with no other handling.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.crash.report.ReportConfig
import app.crash.report.CrashReporter.ReportType.SILENT
import command.MaskSaver

/** Report silently an error. */
object SilentErrorLogger : MaskSaver.ErrorCallback {
  override fun onError(e: Exception) {
    val implementation = AppController.appImplementation
    implementation.report(ReportConfig(SILENT, e))
  }
}
