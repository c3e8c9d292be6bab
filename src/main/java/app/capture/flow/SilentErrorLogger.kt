package app.capture.flow

import app.analytics2.AppController
import app.crash.report.CrashReporter
import command.MaskSaver

/**
 * Logs a failure without showing anything to the user. Used as the error
 * callback when the camera is reset to a capture's pose.
 */
object SilentErrorLogger : MaskSaver.ErrorCallback {
    /**
     * The report is SILENT, so no error is shown to the user.
     */
    override fun onError(error: Exception) {
        CrashReporter.ReportConfig(
                        CrashReporter.ReportType.SILENT,
                        error
                ).report()
    }
}
