/*
 * On a failure, resets the in-app POI on the given source's presenter, passing false and the
 * source's notifyServer flag, then reports the exception silently.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.crash.report.ReportConfig
import app.crash.report.CrashReporter.ReportType.SILENT
import command.MaskSaver

/** Update the in-app POI and report the failure silently. */
class CartErrorHandler(
  private val source: ConfigurationUpdateSource,
) : MaskSaver.ErrorCallback {
  override fun onError(e: Exception) {
    source.presenter.updateInAppPoi(false, source.notifyServer)
    val implementation = AppController.appImplementation
    implementation.report(ReportConfig(SILENT, e))
  }
}
