/*
 * Drives the camera2 shot cycle for the fragment. openCameraDevice starts a background thread,
 * picks the first back camera, reads its specs, prepares a full-size JPEG ImageReader and a
 * preview size, then opens the device, and onOpened hands over to CreatePreviewSession.
 * onTemporaryPictureReady starts a focus lock, captureCallback waits for it and calls
 * captureStillPicture, and saveImage writes the still to temporaryPicture. The public fields are
 * the state these steps share, and closeCameraDevice releases them all so the next open starts
 * fresh.
 */
package com.talrerel.quadenix.android.activities.fragments.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import app.analytics2.AppController
import app.base.core.domain.geometry.vectors.Resolution
import app.base.core.domain.geometry.vectors.Vector2F
import app.camera.ConfigurePreviewSize
import app.camera.CreatePreviewSession
import app.camera.PhotoCaptureCallback
import app.crash.report.CrashReporter
import com.talrerel.quadenix.android.optimumvariance.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs

/**
 * The white page camera on the camera2 API: shows the back camera's preview in the fragment's
 * texture and takes the high resolution photo asked for by [onTemporaryPictureReady] (focus locked,
 * then a still capture written by [imageReader]). The preview session and the shot's completion are
 * the steps of app/camera ([CreatePreviewSession], [PhotoCaptureCallback]).
 */
class CameraFragmentV21 : _CameraFragmentBase() {
    var cameraDevice: CameraDevice? = null
    var captureSession: CameraCaptureSession? = null
    var captureRequestBuilder: CaptureRequest.Builder? = null
    var previewRequest: CaptureRequest? = null
    var previewSize: Size? = null
    var imageReader: ImageReader? = null
    /**
     * Camera callbacks, capture results and the image listener all run on this handler's thread;
     * it is null whenever that thread is stopped.
     */
    var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null

    /** Where the next still capture is written; set by [onTemporaryPictureReady]. */
    var temporaryPicture: File? = null

    /** Step of the shot: [STATE_PREVIEW], [STATE_WAITING_LOCK], [STATE_PICTURE_TAKEN]. */
    var captureState = STATE_PREVIEW

    /**
     * False until openCameraDevice reads the camera, so setAutoFlash changes nothing before that.
     */
    private var flashSupported = false

    /** Follows the autofocus while a shot waits for it, then takes the still capture. */
    val captureCallback =
        object : CameraCaptureSession.CaptureCallback() {
            // Both partial and total results come here. Moving to STATE_PICTURE_TAKEN before
            // captureStillPicture makes later results stop at the first check, so only one still
            // is taken per shot.
            private fun process(result: CaptureResult) {
                if (captureState != STATE_WAITING_LOCK) return
                val afState = result.get(CaptureResult.CONTROL_AF_STATE)
                // Cameras without autofocus report no state: the shot need not wait for a lock.
                if (afState == null ||
                    afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                ) {
                    // FOCUSED_LOCKED and NOT_FOCUSED_LOCKED both end the wait, so a failed focus
                    // still takes the shot; any other state leaves captureState for the next
                    // result.
                    captureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                }
            }

            override fun onCaptureProgressed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                partialResult: CaptureResult,
            ) = process(partialResult)

            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult,
            ) = process(result)
        }

    private val stateCallback =
        object : CameraDevice.StateCallback() {
            // Stored first because CreatePreviewSession is handed the fragment, not camera.
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                runOnView(CreatePreviewSession(this@CameraFragmentV21))
            }

            // A disconnect closes the device without reporting an error.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
            }

            // The error code is not passed on; every device error is reported as error_no_camera.
            override fun onError(
                camera: CameraDevice,
                error: Int,
            ) {
                camera.close()
                cameraDevice = null
                reportCameraError(null)
            }
        }

    override fun openCameraDevice(
        width: Int,
        height: Int,
    ) {
        // Started first because the image listener and openCamera below post to backgroundHandler.
        startBackgroundThread()
        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val maxResolution = Resolution(0, 0)
        val focalLength = Vector2F(0f, 0f)
        val sensorSize = Vector2F(0f, 0f)
        try {
            // Takes the first camera in the list whose lens faces back.
            val cameraId =
                manager.cameraIdList.firstOrNull {
                    manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_BACK
                }
            if (cameraId == null) {
                reportCameraError(null)
            } else {
                val characteristics = manager.getCameraCharacteristics(cameraId)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // Picks the largest JPEG output by area, computed as a Long so the product cannot
                // overflow Int. Example: 4000x3000 beats 4608x2592 (12,000,000 against
                // 11,943,936). With no sizes, it falls back to the view's width and height.
                val largest =
                    map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width.toLong() * it.height }
                        ?: Size(width, height)
                maxResolution.set(Resolution(largest.width, largest.height))
                // Only the first listed focal length is used, for both axes.
                characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    ?.firstOrNull()
                    ?.let { focalLength.set(Vector2F(it, it)) }
                characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    ?.let { sensorSize.set(Vector2F(it.width, it.height)) }
                flashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

                // Up to two images can be held at once; saveImage closes each one, which frees its
                // slot.
                imageReader =
                    ImageReader.newInstance(largest.width, largest.height, ImageFormat.JPEG, 2).apply {
                        setOnImageAvailableListener({ reader -> saveImage(reader) }, backgroundHandler)
                    }
                // The preview keeps the photo's aspect ratio, in the size closest to the view.
                previewSize = choosePreviewSize(map?.getOutputSizes(android.graphics.SurfaceTexture::class.java), largest, width, height)
                runOnView(ConfigurePreviewSize(this))
                // Opening is asynchronous: stateCallback's onOpened continues the setup on the
                // background thread.
                manager.openCamera(cameraId, stateCallback, backgroundHandler)
            }
        } catch (e: CameraAccessException) {
            reportCameraError(e)
        } catch (e: SecurityException) {
            // The camera permission was refused.
            reportCameraError(e)
        }
        // Releases the opening lock of the base, with whatever the camera told (zeros if none).
        updateCameraSpecs(maxResolution, focalLength, sensorSize)
    }

    /**
     * Releases the session, device and reader in that order, nulling each, then stops the thread.
     * A second call finds everything null, and startBackgroundThread can run again on the next
     * open.
     */
    override fun closeCameraDevice() {
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        stopBackgroundThread()
    }

    /**
     * Acts only after openCameraDevice has chosen a preview size; before that, or with no back
     * camera, size and rotation changes are ignored.
     */
    override fun onSurfaceSizeChanged(
        width: Int,
        height: Int,
    ) {
        if (previewSize != null) runOnView(ConfigurePreviewSize(this))
    }

    override fun onRotationChanged(rotation: Int) {
        if (previewSize != null) runOnView(ConfigurePreviewSize(this))
    }

    /** Locks the focus, then [captureCallback] takes the still capture into [file]. */
    override fun onTemporaryPictureReady(file: File) {
        // The file is recorded even when no session or builder exists yet; in that case no shot
        // starts.
        temporaryPicture = file
        val session = captureSession ?: return
        val builder = captureRequestBuilder ?: return
        try {
            // The focus trigger is set on the preview's builder and sent as a single capture,
            // whose results captureCallback watches.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
            // Set before capture, so the very first result already finds STATE_WAITING_LOCK.
            captureState = STATE_WAITING_LOCK
            session.capture(builder.build(), captureCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            reportError(e, R.string.cannot_take_photo)
        }
    }

    /** Sets the automatic flash on [requestBuilder] when the camera has a flash. */
    fun setAutoFlash(requestBuilder: CaptureRequest.Builder?) {
        if (flashSupported) {
            requestBuilder?.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
        }
    }

    private fun captureStillPicture() {
        // Returns without a shot when the device, reader or session is gone, for example after
        // closeCameraDevice.
        val device = cameraDevice ?: return
        val reader = imageReader ?: return
        val session = captureSession ?: return
        try {
            val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            // The reader's surface is the only target, so the JPEG arrives in saveImage.
            builder.addTarget(reader.surface)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            setAutoFlash(builder)
            // The shot is taken now: the capture view reads its sensors for it.
            startPreview()
            // The repeating preview stops before the single still capture is queued;
            // PhotoCaptureCallback handles its completion.
            session.stopRepeating()
            session.capture(builder.build(), PhotoCaptureCallback(this), backgroundHandler)
        } catch (e: CameraAccessException) {
            reportError(e, R.string.cannot_take_photo)
        }
    }

    /** Writes the still capture's JPEG bytes to [temporaryPicture]. */
    private fun saveImage(reader: ImageReader) {
        // Null when no image is waiting, and nothing is written then.
        val image = reader.acquireNextImage() ?: return
        val file = temporaryPicture
        try {
            if (file != null) {
                // A JPEG image holds all of its bytes in its single plane.
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                // Missing parent folders are created, and an existing file is overwritten.
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { it.write(bytes) }
            }
        } catch (e: IOException) {
            reportError(e, R.string.cannot_take_photo)
        } finally {
            // Closed on every path, written or not, so the reader's two slots do not fill up.
            image.close()
        }
    }

    /**
     * Among sizes with the same ratio as aspect (within 0.01), picks the one whose area is closest
     * to the view's; if none has that ratio, all sizes compete, and with no sizes aspect itself is
     * returned. Example: aspect 4000x3000 (1.333) and view 1080x1920 give a wanted area of
     * 2,073,600; 1440x1080 (1,555,200) beats 640x480 (307,200), and 1920x1080 is left out by its
     * ratio of 1.778.
     */
    private fun choosePreviewSize(
        choices: Array<Size>?,
        aspect: Size,
        width: Int,
        height: Int,
    ): Size {
        if (choices.isNullOrEmpty()) return aspect
        val ratio = aspect.width.toFloat() / aspect.height
        val sameRatio = choices.filter { abs(it.width.toFloat() / it.height - ratio) < 0.01f }
        val candidates = sameRatio.ifEmpty { choices.toList() }
        val wanted = maxOf(width, height).toLong() * minOf(width, height)
        // Never null here, because candidates is non-empty whenever choices is.
        return candidates.minByOrNull { abs(it.width.toLong() * it.height - wanted) }!!
    }

    /**
     * A null cause becomes an IllegalStateException, so every report carries a throwable.
     */
    private fun reportCameraError(e: Throwable?) = reportError(e ?: IllegalStateException("No back camera"), R.string.error_no_camera)

    private fun reportError(
        e: Throwable,
        message: Int,
    ) {
        // Resolved only while the fragment has a context; otherwise the report goes out with a
        // null tag.
        val text = context?.getString(message)
        AppController.errorReporter().report(
            CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, e).also { it.tag = text },
        )
    }

    private fun startBackgroundThread() {
        // A running thread is kept, so repeated opens share one thread.
        if (backgroundThread != null) return
        backgroundThread = HandlerThread("CameraBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages already queued run before the thread ends.
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * Compared only for equality in this class, so only their being distinct matters here.
     */
    companion object {
        const val STATE_PREVIEW = 0
        const val STATE_WAITING_LOCK = 1
        const val STATE_PICTURE_TAKEN = 4
    }
}
