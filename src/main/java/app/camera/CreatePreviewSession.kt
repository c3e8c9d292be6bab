/*
 * Starts the camera preview by sizing the preview view's surface texture to the chosen preview
 * size, building a preview request that targets it, and asking the camera device to open a capture
 * session on both that surface and the image reader's surface. Session setup finishes later in
 * SessionStateCallback, which gets this object so it can reach the fragment. Camera access
 * failures are reported as displayed errors.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW
import android.view.Surface
import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.crash.report.CrashReporter.ReportType.DISPLAYED
import app.crash.report.ErrorReporter
import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.quadenix.android.activities.fragments.camera._CameraFragmentBase
import com.talrerel.quadenix.android.optimumvariance.R
import render.pbr.shaders.CursorUtils

class CreatePreviewSession(val fragment: CameraFragmentV21) : (com.talrerel.quadenix.android.activities.fragments.camera.CameraViewHolder) -> Unit {
    override fun invoke(holder: com.talrerel.quadenix.android.activities.fragments.camera.CameraViewHolder) {
        try {
            // The surface texture, preview size, camera device and image reader must all exist
            // already; a null here throws NullPointerException, which the catch below does not
            // handle.
            val texture = holder.textureView.surfaceTexture!!
            texture.setDefaultBufferSize(fragment.previewSize!!.width, fragment.previewSize!!.height)
            val surface = Surface(texture)
            fragment.captureRequestBuilder = fragment.cameraDevice!!.createCaptureRequest(TEMPLATE_PREVIEW)
            fragment.captureRequestBuilder!!.addTarget(surface)
            // A null handler makes camera2 deliver the session callbacks on the calling thread's
            // looper.
            fragment.cameraDevice!!.createCaptureSession(
                CursorUtils.listOf(surface, fragment.imageReader!!.surface), SessionStateCallback(this), null
            )
        } catch (e: CameraAccessException) {
            val reporter: ErrorReporter = AppController.errorReporter()
            CrashReporter.ReportConfig(DISPLAYED, e).let {
                it.tag = fragment.getString(R.string.error_no_camera)
                reporter.report(it)
            }
        }
    }
}
