// Stand-in for Mobile Vision's camera source, which needs a device camera: it shows nothing by
// itself; while it runs, a test or the start's `scan:` step shows it barcodes with showBarcodes, as a camera would see them,
// and its detector gets them.
package com.google.android.gms.vision

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.SurfaceHolder
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

/**
 * A camera that feeds its frames to a detector while it is started.
 */
class CameraSource private constructor(
    private val context: Context,
    private val detector: Detector<*>,
    /** [CAMERA_FACING_BACK] or [CAMERA_FACING_FRONT]. */
    val cameraFacing: Int,
) {
    private var running = false
    private var released = false

    /** The preview size chosen at start; null while no camera has started. */
    var previewSize: Size? = null
        private set

    /** Needs the camera permission, as a device camera does. */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        if (released) throw IOException("camera source released")
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("camera permission not granted")
        }
        // The surface holder is ignored and nothing is drawn on it, whereas a real camera source
        // streams its preview there.
        running = true
        started = this
        // The size a camera picks for the default request of 1024x768.
        previewSize = Size(1024, 768)
        return this
    }

    fun stop() {
        running = false
        if (started === this) started = null
    }

    /** Stops the camera and releases its detector. */
    fun release() {
        stop()
        released = true
        detector.release()
    }

    /**
     * Test entry: the running camera sees these barcodes in one frame and its barcode detector
     * reports them. Returns false, and nothing is reported, while the camera is not running.
     */
    fun showBarcodes(vararg barcodes: Barcode): Boolean {
        val barcodeDetector = detector as? BarcodeDetector ?: return false
        if (!running) return false
        barcodeDetector.receiveCodes(barcodes.asList())
        return true
    }

    /** Builds a camera source around a detector. */
    class Builder(private val context: Context, private val detector: Detector<*>) {
        private var facing = CAMERA_FACING_BACK

        /** Accepted for the call; a stand-in camera has no lens to focus. */
        fun setAutoFocusEnabled(@Suppress("UNUSED_PARAMETER") autoFocusEnabled: Boolean): Builder = this

        fun setFacing(facing: Int): Builder = apply { this.facing = facing }

        fun build(): CameraSource = CameraSource(context.applicationContext, detector, facing)
    }

    companion object {
        /** The camera running now, whose barcodes a test or the start's `scan:` step shows it; null when none runs. */
        var started: CameraSource? = null

        const val CAMERA_FACING_BACK = 0
        const val CAMERA_FACING_FRONT = 1
    }
}
