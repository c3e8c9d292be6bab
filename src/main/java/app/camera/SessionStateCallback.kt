/*
 * Receives the outcome of the session request made by CreatePreviewSession. Once the session is
 * configured, it stores the session on the fragment. It then sets continuous-picture autofocus and
 * auto-flash on the shared request builder, builds the result into previewRequest and starts it
 * repeating. PhotoCaptureCallback later reuses that previewRequest to resume the preview.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.CrashReporter.ReportType.DISPLAYED
import app.crash.report.ErrorReporter
import com.talrerel.quadenix.android.optimumvariance.R

class SessionStateCallback(val owner: CreatePreviewSession) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        // If the camera device was cleared before configuration finished, the session is neither
        // stored nor started.
        if (null == owner.fragment.cameraDevice) {
            return
        }
        owner.fragment.captureSession = session
        try {
            owner.fragment.captureRequestBuilder!!.set(
                CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
            owner.fragment.setAutoFlash(owner.fragment.captureRequestBuilder)
            owner.fragment.previewRequest = owner.fragment.captureRequestBuilder!!.build()
            owner.fragment.captureSession!!
                .setRepeatingRequest(owner.fragment.previewRequest!!, owner.fragment.captureCallback, owner.fragment.backgroundHandler)
        } catch (e: CameraAccessException) {
            val reporter: ErrorReporter = AppController.errorReporter()
            CrashReporter.ReportConfig(DISPLAYED, e).let {
                it.tag = owner.fragment.getString(R.string.error_no_camera)
                reporter.report(it)
            }
        }
    }

    /**
     * A failed configuration does nothing: no session is stored, previewRequest is never built and
     * no error is reported.
     */
    override fun onConfigureFailed(session: CameraCaptureSession) {}
}
