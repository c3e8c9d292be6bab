/*
 * Handles completion of a still capture. It passes the fragment's temporary picture to takePhoto,
 * then sends one request that cancels the autofocus trigger and resumes the repeating preview
 * request. captureState is reset to 0 before the preview restarts, so the fragment's capture
 * callback starts again from that state. Camera access failures are reported as displayed errors
 * tagged with the photo failure message.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.CrashReporter.ReportType.DISPLAYED
import app.crash.report.ErrorReporter
import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.quadenix.android.optimumvariance.R

class PhotoCaptureCallback(
    val fragment: CameraFragmentV21
) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // Runs before the try block, so the photo is handed off even if the camera calls below
        // throw CameraAccessException.
        fragment.takePhoto(fragment.temporaryPicture!!)
        try {
            // The builder is shared, so the cancel trigger set here stays in it for any later
            // build.
            fragment.captureRequestBuilder!!.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
            )
            fragment.setAutoFlash(fragment.captureRequestBuilder)
            fragment.captureSession!!.capture(
                fragment.captureRequestBuilder!!.build(),
                fragment.captureCallback,
                fragment.backgroundHandler
            )
            // previewRequest is built in SessionStateCallback.onConfigured; if that never ran, the
            // !! throws here.
            fragment.captureState = 0
            fragment.captureSession!!
                .setRepeatingRequest(fragment.previewRequest!!, fragment.captureCallback, fragment.backgroundHandler)
        } catch (e: CameraAccessException) {
            val reporter: ErrorReporter = AppController.errorReporter()
            CrashReporter.ReportConfig(DISPLAYED, e).let {
                it.tag = fragment.getString(R.string.cannot_take_photo)
                reporter.report(it)
            }
        }
    }
}
