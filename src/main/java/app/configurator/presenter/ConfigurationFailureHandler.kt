/*
 * When the load started by ConfigurationApplyLambda fails, refreshes the POI on that lambda's
 * editor with false and its notifyServer flag, then reports the exception silently.
 */
package app.configurator.presenter

import app.analytics2.AppController
import app.crash.report.ReportConfig
import app.crash.report.CrashReporter.ReportType.SILENT
import command.MaskSaver

/** Manage configuration load failure. */
class ConfigurationFailureHandler(
  private val context: ConfigurationApplyLambda,
) : MaskSaver.ErrorCallback {
  override fun onError(e: Exception) {
    context.editor.refreshPoi(false, context.notifyServer)
    val implementation = AppController.appImplementation
    implementation.report(ReportConfig(SILENT, e))
  }
}
