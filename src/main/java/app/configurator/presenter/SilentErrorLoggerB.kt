/*
 * Hands each exception it receives to the app implementation as a silent report; no UI or
 * presenter state is touched.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.crash.report.ReportConfig
import app.crash.report.CrashReporter.ReportType.SILENT
import command.MaskSaver

/** Report silently an error. */
object SilentErrorLoggerB : MaskSaver.ErrorCallback {
  override fun onError(e: Exception) {
    val implementation = AppController.appImplementation
    implementation.report(ReportConfig(SILENT, e))
  }
}
