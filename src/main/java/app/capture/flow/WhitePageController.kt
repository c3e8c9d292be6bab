package app.capture.flow

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.drafts.WhitePageDraft
import app.configurator.model.DialogManager
import app.analytics2.AppController
import app.crash.report.CrashReporter
import app.documents.cache.DocumentCache
import app.listeners.ActionListener
import app.project.state.ConfigurationSession
import app.text.util.Pair2
import app.core.util.geometry.GravityOrientation
import com.vendor.imaging.whitepage.editor.WhitePage
import java.io.File
import kotlin.math.atan

/**
 * White-page capture state machine: owns the [WhitePageDetector], the gravity/gyroscope
 * samplers, the in-flight [WhitePageCapture] draft, and the lambdas that bridge view
 * lifecycle events back into the configurator state. Plugs into [AbstractCaptureSession]
 * via the [CaptureView] interface.
 */
class WhitePageController : AbstractCaptureSession(), CaptureView {
    var poseEstimator: WhitePageDetector? = null

    var draft: WhitePageDraft? = null
    var detectedPage: WhitePageCapture? = null
    var pendingPoints: Pair2<Array<Point3>, String>? = null

    // For EditorModeEnter, WhitePageDraftSync and WhitePageSaveAction.
    /** The white page editor, holding the draft's photo; null outside the white page editor. */
    var whitePage: WhitePage? = null

    /** Makes sure there is a white page editor, and its detection library, for the draft's photo. */
    fun prepareWhitePage() {
        if (whitePage == null) whitePage = WhitePage.create()
        if (poseEstimator == null) poseEstimator = WhitePageDetector()
    }

    // Gravity and gyroscope sampling
    val sensorHub = SensorHub()
    var gravity: GravityOrientation? = null
    var gyroscope: GravityOrientation? = null

    /**
     * Stores the photo, camera info and sensor readings in the draft, hides the photo
     * dialog, then applies a session copy holding the draft with an `UPDATE_CAPTURE`
     * action.
     */
    override fun onPhotoSaved(
        queuedImage: File,
        deviceResolution: CameraResolution,
        deviceFocalLength: FocalLength,
        deviceSensorSize: FocalLength,
    ) {
        // Runs only while a host is active; the draft must already exist, since every access below
        // asserts it non-null.
        withHost { host ->
            this.draft!!.setPhoto(queuedImage.absolutePath)
            this.draft!!.setCameraInfo(deviceResolution, deviceFocalLength, deviceSensorSize)
            this.draft!!.setSensorInfo(this.gravity, this.gyroscope)
            // Readings are cleared once copied into the draft so the next photo cannot reuse stale
            // sensor data.
            this.gravity = null
            this.gyroscope = null

            host.dialogs.close(DialogManager.DialogType.WHITE_PAGE_PHOTO)
            val current = host.projectState.currentState
            val d = this.draft!!
            // The session is copied and then applied, so the current session object is never
            // mutated in place.
            val next = current.copy()
            d.copyIn(next.project.environment().whitePageDraft())
            // The environment type switches to the draft so the applied session shows the edited
            // capture, not a saved one.
            next.project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT)
            next.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
            host.loadSession(next)
        }
    }

    // region 3D view lifecycle

    /**
     * Starts gravity + gyroscope sampling when entering [Mode3d.WHITEPAGE_CAMERA] unpaused,
     * otherwise stops it.
     */
    fun updateSensors(newMode: Mode3d, pauseState: Boolean) {
        // Sampling runs only in the white-page camera while unpaused; every other mode or a pause
        // stops it through reset.
        if (!pauseState && newMode == Mode3d.WHITEPAGE_CAMERA) {
            // Resetting before creating a new manager drops any earlier manager and its readings.
            sensorHub.reset()
            sensorHub.sensorManager = AppController.appImplementation().createSensorManager(
                sensorHub,
                SensorType.GRAVITY,
                SensorType.GYROSCOPE,
            )
            sensorHub.sensorManager.start()
        } else {
            sensorHub.reset()
        }
    }

    /**
     * Both readings are cleared first, so a sensor that is not active leaves its value null rather
     * than a previous one.
     */
    override fun onFinished() {
        this.gravity = null
        this.gyroscope = null
        val sensor = sensorHub
        // A gravity value is taken from either the gravity sensor or the accelerometer, whichever
        // is active.
        if (sensor.sensorManager.activeSensors.contains(SensorType.GRAVITY)
            || sensor.sensorManager.activeSensors.contains(SensorType.ACCELEROMETER)
        ) {
            val sample = sensor.gravityReading

            val source = sample.a
            val m: org.ejml.data.DMatrixD1 = org.ejml.data.DMatrixRMaj(source.numRows, source.numCols)
            m.setTo(sample.a)
            val values = m.data

            this.gravity = GravityOrientation(
                values[0].toFloat(),
                values[1].toFloat(),
                values[2].toFloat(),
            )
        }
        if (sensor.sensorManager.activeSensors.contains(SensorType.GYROSCOPE)) {
            val sample = sensor.gyroReading
            val source = sample.a
            val m: org.ejml.data.DMatrixD1 = org.ejml.data.DMatrixRMaj(source.numRows, source.numCols)
            m.setTo(sample.a)
            val values = m.data
            this.gyroscope = GravityOrientation(
                values[0].toFloat(),
                values[1].toFloat(),
                values[2].toFloat(),
            )
        }
    }


    /**
     * Tears down the detector's buffers, detection state and pose estimator and drops the shared
     * instance. Calling it again is harmless because every step checks for null first.
     */
    public fun dispose2() {
        val pd = poseEstimator
        if (pd != null) {
            if (pd.debug) {
                println("#--- [ BlanksheetAR : dispose() ]")
            }
            val pb = pd.poseBuffer
            if (pb != null) {
                pb.entries.clear()
                pb.entries = null
            }
            val ds = pd.detectionState
            if (ds != null) {
                if (ds.corners != null) {
                    for (i in ds.corners!!.indices) {
                        ds.corners!![i] = null
                    }
                    ds.corners = null
                }
                if (ds.edgeBuffer != null) {
                    ds.edgeBuffer = null
                }
                if (ds.lineBuffer != null) {
                    ds.lineBuffer = null
                }
                if (ds.debugInfo != null) {
                    ds.debugInfo = null
                }
                if (ds.inputBuffer != null) ds.inputBuffer = null
                if (ds.sourceBuffer != null) ds.sourceBuffer = null
                if (ds.outputBuffer != null) ds.outputBuffer = null
                // Once detection state exists, its candidate list is required to be non-null; a
                // null list throws here.
                ds.candidates!!.clear()
                ds.candidates = null
            }
            val pe = pd.cameraPoseEstimator
            if (pe != null) {
                // The pose is released before its reference is dropped.
                pe.pose.release()
                pe.pose = null
                pe.base = null
                pe.cameraParameters = null
                pe.gravityVector = null
            }
            pd.points = null
            pd.detectedPage = null
            // The shared detector instance is cleared as well, so a later detector must be created
            // anew.
            WhitePageDetector.instance = null
        }
        this.poseEstimator = null
        pendingPoints = null
        // The editor goes too, so its photo is not kept.
        whitePage = null
    }

    /**
     * Vertical field of view in degrees from the draft's sensor size and focal length,
     * falling back to 40° when the result is NaN.
     */
    fun computeFieldOfView(): Float {
        // The field of view uses only the vertical axis. Example: a sensor height of 4.8 and a
        // focal length of 4.0 give 2·atan(0.6) ≈ 61.9°.
        val halfSensorY = draft!!.sensorSize().second / 2
        val focalY = draft!!.focalLength().second
        val fov =
            Math.toDegrees(2.0 * atan((halfSensorY / focalY).toDouble())).toFloat()
        // A zero sensor size with a zero focal length gives 0/0 = NaN, and 40° is returned in that
        // case.
        return if (java.lang.Float.isNaN(fov)) 40f else fov
    }

    /**
     * If a saved capture exists, runs [DetectionCallback] on it. Otherwise switches to the
     * viewer when the session is empty or the project has configurations.
     *
     * @return true if one of these ran, false otherwise or without an active host.
     */
    fun startCapture(): Boolean = withHost<Boolean> R@{ host ->
        val page = detectedPage
        // A page with a negative id counts as not yet saved, so the detection callback does not
        // run for it.
        if (page != null && page.id() >= 0) {
            withHost(DetectionCallback(page))
            return@R true
        }
        val session = host.projectState.currentState
        // Despite its name, this is also true for an empty session.
        val hasSavedConfigurations =
            session.isEmpty || !session.project.allConfigurations().isEmpty()
        if (hasSavedConfigurations) {
            host.switchMode(Mode3d.VIEWER)
            return@R true
        }
        false
    } ?: false

    /**
     * Tap router for white-page actions:
     * - `WHITEPAGE_CANCEL`: `true` while the host is locked; otherwise switch to the viewer and
     *   return `false`.
     * - `WHITEPAGE_BEGIN` (the project menu's "Change picture"): in freeze mode, switch to the
     *   editor and apply a session copy whose draft takes the saved capture's data, with an
     *   `UPDATE_CAPTURE` action.
     * - `WHITEPAGE_TAKE_PHOTO`: show the photo dialog in camera mode; `false`.
     * - `WHITEPAGE_OPEN_CAMERA`: switch to the white-page camera when allowed.
     * - `WHITEPAGE_VALIDATE`: report an ambiguous detection, or run [SaveWhitePageTask] when
     *   corners are pending.
     *
     * @return the action's result; `true` without an active host.
     */
    override fun handleAction(action: ActionListener.Action?): Boolean =
        withHost<Boolean> R@{ host ->
            when (action) {
                ActionListener.Action.WHITEPAGE_CANCEL -> {
                    // Returning true stays on the infos screen; otherwise the viewer is shown and
                    // false is returned.
                    if (host.isLocked()) {
                        return@R true
                    }
                    host.switchMode(Mode3d.VIEWER)
                    return@R false
                }

                ActionListener.Action.WHITEPAGE_BEGIN -> {
                    // Outside freeze mode the action does nothing but still returns true.
                    if (host.projectState.mode3d === Mode3d.FREEZE_WHITE_PAGE) {
                        host.switchMode(Mode3d.WHITEPAGE_EDITOR)

                        val next = host.projectState.currentState.copy()
                        val capture = next.project.environment().whitePageCaptures()
                            .capture()
                        // Without a saved capture the draft keeps its current data, yet the type
                        // and action are still applied.
                        if (capture != null) {
                            next.project.environment().whitePageDraft()
                                .overrideWithCaptureData(capture)
                        }

                        next.project.environment()
                            .setType(EnvironmentType.WHITEPAGE_DRAFT)
                        next.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
                        host.loadSession(next)
                    }
                    return@R true
                }

                ActionListener.Action.WHITEPAGE_TAKE_PHOTO -> {
                    if (host.projectState.mode3d === Mode3d.WHITEPAGE_CAMERA) {
                        host.dialogs.open(DialogManager.DialogType.WHITE_PAGE_PHOTO, null)
                    }
                    return@R false
                }
                ActionListener.Action.WHITEPAGE_OPEN_CAMERA -> {
                    if (AppController.appImplementation().isWhitePageAllowed()) {
                        host.switchMode(Mode3d.WHITEPAGE_CAMERA)
                    }
                    return@R true
                }
                ActionListener.Action.WHITEPAGE_VALIDATE -> {
                    // Nothing to save until corners are pending; the action is consumed either
                    // way.
                    if (pendingPoints == null) {
                        return@R true
                    }
                    // An ambiguous perspective is shown to the user with reportable set to false,
                    // so it is displayed but not sent as a crash report, and saving is skipped.
                    if (poseEstimator!!.ambiguous) {
                        AppController.appImplementation().report(
                            CrashReporter.ReportConfig(
                                CrashReporter.ReportType.DISPLAYED,
                                IllegalStateException("Could not find page : perspective is ambiguous."),
                            ).apply {
                                message = Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS)
                                reportable = false
                            },
                        )
                        return@R true
                    }
                    host.jobs.execute(
                        "WhitePage capture saving",
                        SaveWhitePageTask(this, host),
                    )
                    return@R true
                }
                else -> return@R true
            }
        } ?: true

    /**
     * Disposes the white-page detector and clears the capture session.
     */
    override fun clear() {
        dispose2()
        controller = null
    }

// endregion

    /**
     * Estimates the camera pose from the pending corner points and stores position,
     * direction and up vector in the current capture, creating the capture when there is
     * none. A capture whose photo differs from the draft's gets a copy of the draft photo
     * and the draft's camera and sensor data. No-op without pending points.
     */
    fun estimateCameraPose() {
        // Nothing happens without pending points; the library check runs only after that.
        val points = pendingPoints ?: return
        requireLibrary()
        val a3d = points.first
            ?: throw NullPointerException("the camera pose estimation require points (null given)")
        val page = points.second
        val pd = poseEstimator!!
        val pe = pd.cameraPoseEstimator
        val pxy = pd.points
        // Exactly four corners are needed. The size check below adds a condition only on the
        // detector's points, and any other count throws.
        if (a3d.size != 4) throw NullPointerException("the camera pose estimation require exactly 4 points to work)")
        if (a3d.size == 4 && pxy.size == 4) {
            // The pose restarts from the base estimator each time, so a gravity or vanishing-point
            // wrapper from an earlier run is not stacked.
            pe.pose = pe.base
            if (WhitePageDetector.config().debug) {
                println("#--- Force using gravity : " + if (pe.isUseGravity) "YES" else "NO")
                println("#--- G = " + pe.gravityVector)
            }
            if (pe.forcedSomething == null) pe.forcedSomething = arrayOfNulls(4)
            // Gravity takes priority over a vanishing point; the vanishing-point path also
            // requires a hint and the forced array.
            if (pe.gravityVector != null && pe.isUseGravity) {
                if (WhitePageDetector.config().debug) {
                    println("#--- Using CameraPose_WithGravity: " + pe.gravityVector)
                }
                pe.pose = CameraPoseWithGravity(pe.pose!!, pe.gravityVector!!)
            } else if (pe.vanishingPoint != null) {
                if (WhitePageDetector.config().debug) {
                    println("#--- Using CameraPose_WithVanishingPoint: " + pe.vanishingPoint)
                }

                pe.pose = CameraPoseWithVanishingPoint(
                    pe.pose!!,
                    pe.vanishingPoint!!,
                    pe.vanishingHint!!,
                    pe.forcedSomething!!,
                )
            } else {
                if (WhitePageDetector.config().debug) {
                    println("#--- Using CameraPose_Base")
                }
            }
            if (WhitePageDetector.config().debug) {
                println("#--- | " + pe.pose)
            }
            val cp = pe.cameraParameters

            val sz = cp.size
            val sx = sz.x.toInt()
            val sy = sz.y.toInt()
            val ss = cp.sensor
            val rt = cp.ratio
            // Focal length is scaled from the sensor size to pixels. Example: a width of 4000 px,
            // a sensor of 6 and a ratio of 6 gives fx = 4000.
            val fx = sx * ss.x / rt.x
            val fy = sy * ss.y / rt.y

            pe.pose.setFocalLength(fx, fy)

            val p = pe.cameraParameters.size
            pe.pose.setImageSize(p.x.toInt(), p.y.toInt())
            if (WhitePageDetector.config().debug) {
                println("#--- Camera Parameters " + pe.cameraParameters)
            }
            // Estimation must follow the focal length and image size setup, since both are applied
            // to the same pose before solving.
            pe.pose.estimate(a3d, pxy)

            // The camera is read back from the estimator's pose, which is the same object as
            // pe.pose.
            val ocam0 = poseEstimator!!.cameraPoseEstimator.pose.camera()
            val oup0 = ocam0.up
            val op0 = ocam0.position
            val od0 = ocam0.direction
            if (pd.debug) {
                println("#--- Camera:")
                println(String.format("#--- Up        : (%4.2f,%4.2f,%4.2f)", oup0.x, oup0.y, oup0.z))
                println(String.format("#--- Position  : (%4.2f,%4.2f,%4.2f)", op0.x, op0.y, op0.z))
                println(String.format("#--- Direction : (%4.2f,%4.2f,%4.2f)", od0.x, od0.y, od0.z))
                println("#---")
            }
            val cameraPosition = GravityOrientation(op0.x, op0.y, op0.z)
            val cameraDirection = GravityOrientation(od0.x, od0.y, od0.z)
            val cameraUp = GravityOrientation(oup0.x, oup0.y, oup0.z)
            val capture = this.detectedPage
            if (capture != null) {
                // The camera, sensor and field-of-view data are refreshed only when the photo
                // changed, so they always match the photo the capture holds.
                if (capture.originalPhoto != this.draft!!.mainPhoto()) {
                    val newFilePath = File(
                        DocumentCache.cacheDirectory(DirectoryType.USER_CAPTURE),
                        BaseCapture.captureFileName(),
                    ).absolutePath
                    val oldPath = capture.originalPhoto
                    // The draft photo is copied into the user capture directory under a new name,
                    // and the old path is kept so it can be deleted later.
                    capture.originalPhoto = Model.files().updateUniqueFile(
                        null, this.draft!!.mainPhoto(),
                        newFilePath,
                    )
                    capture.photoToDelete = oldPath
                    capture.setCameraInfo(
                        this.draft!!.maxCameraResolution(),
                        this.draft!!.focalLength(),
                        this.draft!!.sensorSize(),
                    )
                    capture.gravity = this.draft!!.gravity()
                    capture.gyroscope = this.draft!!.gyroscope()
                    capture.setFov(this.computeFieldOfView())
                }
                capture.detectedPage = page
                capture.cameraPosition = cameraPosition
                // The current and original camera values start out equal, so later edits can be
                // compared with or reset to the estimated pose.
                capture.originalCameraPosition = cameraPosition
                capture.cameraDirection = cameraDirection
                capture.originalCameraDirection = cameraDirection
                capture.cameraUp = cameraUp
                capture.originalCameraUp = cameraUp
            } else {
                // Without a current capture a new one is built from the estimated camera values
                // and this controller's data.
                this.detectedPage = WhitePageCapture.from(
                    WhitePageCaptureData(this, page, cameraPosition, cameraDirection, cameraUp),
                )
            }
        } else throw Error("Number of points must be 4")
    }

    /**
     * Throw if the white-page detection library hasn't been instantiated yet. Used as a
     * precondition guard before pose-estimation work.
     *
     * @throws IllegalStateException when [poseEstimator] is null.
     */
    fun requireLibrary() {
        if (poseEstimator == null) throw IllegalStateException("The white page library is not created !")
    }

    // For ConfiguratorHost.kt.
    /** The outline being edited on the photo in the white-page editor; null outside it. */
    var drawing: WhitePageDrawing? = null

    /** True while a white page is being captured or edited: a draft photo or pending corners. */
    fun isInProgress(): Boolean = (draft != null && !draft!!.isEmpty()) || pendingPoints != null

    /** A tap on the photo in the editor selects the nearest corner of the outline. */
    fun onClick(point: Point2) {
        drawing?.pathEditor?.selectNearest(point.x, point.y)
    }

    /** The engine moved the outline: its corners become the drawing's and the detector's points. */
    fun onPathChanged(path: Array<Point2>) {
        val editor = (drawing ?: WhitePageDrawing().also { drawing = it }).pathEditor
        // Locked corners keep their place; the others follow the engine's path.
        path.forEachIndexed { i, p ->
            if (i < editor.points.size) {
                if (!editor.points[i].locked) {
                    editor.points[i].x = p.x
                    editor.points[i].y = p.y
                }
            } else {
                editor.points.add(WhitePageDrawing.PathPoint(p.x, p.y))
            }
        }
        poseEstimator?.points = editor.points.map { Point2(it.x, it.y) }.toTypedArray()
        val pd = poseEstimator ?: return
        val photo = draft ?: return
        // The photo's camera, in pixels, for the pose: its size, focal length and sensor size.
        pd.cameraPoseEstimator.cameraParameters.apply {
            size = Point2(whitePage!!.image.width().toFloat(), whitePage!!.image.height.toFloat())
            sensor = Point2(photo.focalLength().first, photo.focalLength().second)
            ratio = Point2(photo.sensorSize().first, photo.sensorSize().second)
        }
        // The outline's corners are the page the user points at, pending until saved.
        if (path.size == 4) withHost(WhitePageSaveAction(this, path.map { Point3(it.x, it.y, 0f) }.toTypedArray(), false))
    }

    /** Ends the outline edit: the detector takes the drawing's corners for the pose estimation. */
    fun finishEdition() {
        val editor = drawing?.pathEditor ?: return
        poseEstimator?.points = editor.points.map { Point2(it.x, it.y) }.toTypedArray()
    }
}
