package app.chooser.controller

import app.chooser.host.ErrorReport.ReportConfig
import app.chooser.host.ErrorReport.ReportType
import command.MaskSaver.ErrorCallback

/**
 * Reports errors from saving the mask silently instead of showing them to the user.
 */
class SilentErrorCallback(
    val source: CaptureCameraUpdater,
) : ErrorCallback {
    override fun onError(e: Exception) {
        source.owner.controller.report(ReportConfig(ReportType.SILENT, e))
    }
}
