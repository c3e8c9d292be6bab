/*
 * Runs a camera screen whose camera device is opened and closed by subclasses, in step with the
 * fragment lifecycle and its preview TextureView. onResume opens the camera at once if the texture
 * surface is ready, or installs a surface listener that opens it later, and onPause closes it. A
 * one-permit semaphore keeps an open from overlapping a close: openCamera takes it, and
 * updateCameraSpecs gives it back once the device reports its specs. An orientation listener turns
 * sensor angles into 90-degree steps and tells subclasses only when the display rotation really
 * changes. Previews and photos go through the camera of the interface store's configuration.
 */
package com.talrerel.quadenix.android.activities.fragments.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import app.base.core.domain.geometry.vectors.Resolution
import app.base.core.domain.geometry.vectors.Vector2F
import app.analytics2.AppController
import app.listeners.ActionListener
import app.crash.report.CrashReporter
import app.support.TempFiles
import app.showcase.BaseViewHolder
import app.ralralix.listeners.FragmentViewAction
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.AutoFitTextureView
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Subclasses do the device work in openCameraDevice and closeCameraDevice, receive events through
 * the abstract callbacks, and report specs back through updateCameraSpecs.
 */
@SuppressWarnings("FieldCanBeLocal")
abstract class _CameraFragmentBase : BaseFragment<_CameraFragmentBase.CameraViewHolder>(), ActionListener {
    /**
     * Single permit shared by openCamera, closeCamera and updateCameraSpecs; after a successful
     * openCameraDevice only updateCameraSpecs returns it, so a subclass that never calls
     * updateCameraSpecs leaves closeCamera blocked in acquire.
     */
    private val cameraLock = Semaphore(1)
    /**
     * Set only after openCameraDevice returns without throwing, so closeCamera skips
     * closeCameraDevice when opening failed or never ran.
     */
    private var cameraOpened = false
    private var orientationListener: OrientationEventListener? = null

    /**
     * Installed only when onResume finds the texture not yet available; the available callback
     * opens the camera with the surface size, and later size changes go to the subclass.
     */
    private val surfaceListener =
        object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int,
            ) {
                openCamera(width, height)
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int,
            ) {
                onSurfaceSizeChanged(width, height)
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture) = true

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit
        }

    /** Maximum camera resolution. */
    private val maxResolution = Resolution(0, 0)

    /** Lens focal length. */
    private val focalLength = Vector2F(0f, 0f)

    /** Camera sensor size. */
    private val sensorSize = Vector2F(0f, 0f)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInterfaceStore().addListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here but enabled only between onResume and onPause; sensor angles are grouped into
        // steps, so small tilts do not query the display on every event.
        orientationListener =
            object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
                // Example: angles 135 and 170 both give step 1, so the second is ignored, while
                // 200 gives step 2 and triggers a display rotation check.
                private val degreesPerStep = 90

                /** Orientation step of the last update. */
                private var lastOrientationStep = -1

                /** Screen rotation updated by [rotationChanged]. */
                private var lastRotation = -1

                override fun onOrientationChanged(orientation: Int) {
                    // Events can arrive after the fragment has left its activity; returning here
                    // is what keeps the later activity!! calls from failing.
                    if (activity == null || !isAdded) {
                        return
                    }
                    when {
                        // Palliate initialization.
                        lastOrientationStep == -1 -> {
                            // The first event only records the current step and display rotation,
                            // without notifying the subclass.
                            lastOrientationStep = orientation / degreesPerStep
                            rotationChanged()
                        }

                        // Disregard event within the same orientation step.
                        orientation / degreesPerStep == lastOrientationStep -> Unit

                        // Detect orientation change and notify [onRotationChanged] subclass.
                        rotationChanged() -> {
                            // The step is stored only when the display rotation really differs, so
                            // while the activity has not yet rotated, further events in the new
                            // step keep rechecking until it does.
                            lastOrientationStep = orientation / degreesPerStep
                            onRotationChanged(
                                activity!!
                                    .windowManager
                                    .defaultDisplay
                                    .rotation,
                            )
                        }
                    }
                }

                // Compares the display rotation with the stored one, stores the new value and
                // returns true on a change; since it runs inside the when condition, this side
                // effect happens on every event that reaches that branch.
                @Suppress("DEPRECATION")
                private fun rotationChanged(): Boolean =
                    with(
                        activity!!.windowManager.defaultDisplay.rotation,
                    ) {
                        if (this != lastRotation) {
                            lastRotation = this
                            true
                        } else {
                            false
                        }
                    }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater
            .inflate(R.layout.fragment_camera, container, false)
            .also {
                viewState.bind(it, savedInstanceState, FragmentViewAction(this))
            }

    override fun onDestroy() {
        // onPause and onResume dereference the listener with !!, which relies on onCreate running
        // before onResume and onPause running before onDestroy.
        orientationListener = null
        super.onDestroy()
    }

    override fun onDetach() {
        AppController.getInterfaceStore().removeListener(this)
        super.onDetach()
    }

    override fun onPause() {
        orientationListener!!.disable()
        closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener!!.enable()
        withContentHolder<CameraViewHolder> {
            // When the surface still exists on resume, no available callback will arrive, so the
            // camera opens directly; otherwise the listener opens it once the surface is ready.
            if (textureView.isAvailable) {
                openCamera(textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = surfaceListener
            }
        }
    }

    private fun openCamera(
        width: Int,
        height: Int,
    ) {
        try {
            // Waits up to 2.5 seconds for a close or an earlier open to finish; the timeout
            // RuntimeException is not caught here and reaches the caller.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            try {
                openCameraDevice(width, height)
            } catch (e: Exception) {
                // Returns the permit when opening throws, because updateCameraSpecs will not be
                // called for a failed open.
                cameraLock.release()
                throw e
            }
            cameraOpened = true
        } catch (e: InterruptedException) {
            // Only an interruption while waiting is reported, as a displayed report tagged with
            // the no-camera message, and the camera stays closed.
            AppController.getAppImplementation().report(
                CrashReporter.ReportConfig(
                    type = CrashReporter.ReportType.DISPLAYED,
                    throwable =
                        e,
                ).apply {
                    tag = getString(R.string.error_no_camera)
                },
            )
        }
    }

    /** Start camera device and view. */
    internal abstract fun openCameraDevice(
        width: Int,
        height: Int,
    )

    protected fun closeCamera() {
        try {
            // Blocks with no timeout, so a close issued while an open is still waiting for its
            // specs runs only after updateCameraSpecs releases the permit.
            cameraLock.acquire()
            if (cameraOpened) {
                closeCameraDevice()
            }
            cameraOpened = false
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraLock.release()
        }
    }

    /** Stop camera device and view. */
    internal abstract fun closeCameraDevice()

    /** Notify subclass of a texture size change reported to [surfaceListener]. */
    internal abstract fun onSurfaceSizeChanged(
        width: Int,
        height: Int,
    )

    /** Notify subclass of camera rotation. */
    internal abstract fun onRotationChanged(rotation: Int)

    /** Camera specs sent by the camera device; also releases the camera lock. */
    protected fun updateCameraSpecs(
        maxCameraResolution: Resolution,
        focalLength: Vector2F,
        sensorSize: Vector2F,
    ) {
        // Releasing here ends the open begun in openCamera; each open should reach this once,
        // since extra releases add permits and would let an open and a close overlap.
        cameraLock.release()
        // The three fields keep their instances and are updated through set; a takePhoto before
        // the first specs arrive sends their initial zero values.
        maxResolution.set(maxCameraResolution)
        this.focalLength.set(focalLength)
        this.sensorSize.set(sensorSize)
    }

    /** Start the camera preview. */
    protected fun startPreview() {
        // While the interface store has no configuration, nothing is started and the call returns
        // silently.
        if (!AppController.getInterfaceStore().hasConfiguration()) {
            // No configuration ATM, skip.
            return
        }
        AppController
            .getInterfaceStore()
            .configuration()
            .camera()
            .startPreview()
    }

    /**
     * Take a high resolution photo and write in [file].
     *
     * @param file Destination file of the photo.
     */
    fun takePhoto(file: File) {
        if (!AppController.getInterfaceStore().hasConfiguration()) {
            // No configuration ATM, skip.
            return
        }
        // Sends the destination file together with the specs last stored by updateCameraSpecs.
        AppController.getInterfaceStore()
            .configuration()
            .camera()
            .takePhoto(file, maxResolution, focalLength, sensorSize)
    }

    override fun onAction(action: ActionListener.Action) {
        // Only the take-photo action is handled, compared by identity; the subclass receives the
        // temporary file and decides what to do with it.
        if (action === ActionListener.Action.WHITEPAGE_TAKE_PHOTO) {
            TempFiles
                .getTempFile(requireContext(), "temporary_picture.jpg")
                .also(::onTemporaryPictureReady)
        }
    }

    /** Pass the temporary picture file to the subclass. */
    internal abstract fun onTemporaryPictureReady(file: File)

    override fun createContentHolder(contentView: View): CameraViewHolder = CameraViewHolder(contentView)

    class CameraViewHolder(
        view: View,
    ) : BaseViewHolder(view) {
        // Looked up and cast on first access only; the cast throws if the layout's view is not an
        // AutoFitTextureView.
        val textureView: AutoFitTextureView by lazy {
            findView(R.id.fragment_camera_texture) as AutoFitTextureView
        }

        override fun onCreate2(savedInstanceState: Bundle?) = Unit
    }
}
