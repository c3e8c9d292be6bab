/*
 * Reports a mask-saver exception as a SILENT report through the reporter reached from the
 * CaptureCameraUpdater's owner chain.
 */
package app.chooser.controller

import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import command.MaskSaver.ErrorCallback

class SilentErrorCallback(
    val source: CaptureCameraUpdater,
) : ErrorCallback {
    override fun onError(e: Exception) {
        source.owner.owner.reporter.report(ReportConfig(ReportType.SILENT, e))
    }
}
