/*
 * Reports a failed capture creation to the user and closes the host's dialogs.
 */
package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.crash.report.CrashReporter
import app.exception.WrappedException
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import command.MaskSaver

class CaptureErrorHandler(
        val state: ConfiguratorHost
) : MaskSaver.ErrorCallback {
    /**
     * The report is built from the localized capture creation error text, wrapped in
     * WrappedException and typed DISPLAYED.
     */
    override fun onError(error: Exception) {
        AppController.appImplementation().report(
                CrashReporter(
                        CrashReporter.ReportType.DISPLAYED,
                        WrappedException(Model.instance().text(Strings.ERROR_CAPTURE_CREATION)),
                        null
                ).config
        )
        // Dismissing all dialogs also closes the capture dialog that CaptureRequestAction opens
        // before it uses this handler.
        state.dialogs.dismissAll()
    }
}
