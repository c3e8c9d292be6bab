package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SizeF
import android.view.TextureView
import app.analytics2.AppController
import app.capture.flow.CaptureController
import app.capture.flow.ConfiguratorCapturesImpl
import app.capture.flow.Point2
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import app.services.EditorResults
import app.services.ServiceLocator
import app.text.util.model.DrawingResults
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import engine.commands.CommandService
import host.DeviceCamera
import host.Session
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** The room photo: the home's shortcut opens the white page camera, whose shot becomes the project's white page draft, shown in its editor. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceCamera::class, DeviceCamera.Session::class, DeviceCamera.Picture::class])
class RoomPhotoTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    private val host get() = AppController.getInterfaceStore() as ConfiguratorHost

    /** Opens the white page camera from the home's shortcut and takes a 64 x 48 picture with it. */
    private fun takeRoomPhoto(): Pair<Activity, ByteArray> {
        // The device's back camera, which the user lets the app use.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4f))
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6f, 4.8f))
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java, session.home).setup().get()
        session.settle()
        session.tap(session.find(home.window.decorView, "Photo de la pièce")!!)
        val activity = session.openConfigurator(shadowOf(home).nextStartedActivity)
        assertEquals(Mode3d.WHITEPAGE_CAMERA, host.projectState.mode3d)
        // The camera's preview under the 3D view, once the display gives it its surface.
        val camera = activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_camera) as CameraFragmentV21
        val texture = camera.requireView().findViewById<TextureView>(R.id.fragment_camera_texture)
        texture.setSurfaceTexture(SurfaceTexture(0))
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, 640, 480)
        session.settle()

        // The camera mode's photo button; the camera focuses, shoots, writes its picture and is done.
        session.tap(session.find(activity.window.decorView, "whitepage take photo")!!)
        val cameraThread = shadowOf(camera.backgroundHandler!!.looper)
        DeviceCamera.complete()
        cameraThread.idle()
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        DeviceCamera.shoot(camera.imageReader!!, jpeg)
        cameraThread.idle()
        DeviceCamera.complete()
        cameraThread.idle()
        session.settle()
        return activity to jpeg
    }

    @Test
    fun theWhitePageCamerasShotBecomesTheProjectsWhitePageDraft() {
        val jpeg = takeRoomPhoto().second
        // The project's white page draft holds the photo, with the camera's focal length and sensor size.
        val draft = host.projectState.currentState.project.environment().whitePageDraft()
        assertArrayEquals(jpeg, File(draft.mainPhoto()!!).readBytes())
        assertEquals(4f, draft.focalLength().second)
        assertEquals(4.8f, draft.sensorSize().second)
        assertEquals(draft, (host.getEditorState() as ConfiguratorCapturesImpl).captureControllerImpl.draft)
        // The configurator goes on to the white page editor, the mode of a draft.
        assertEquals(Mode3d.WHITEPAGE_EDITOR, host.projectState.mode3d)
        // The editor shows the photo, and the captures take a next photo again.
        assertEquals(64, CommandService.instance.viewer.cropConfig.page.width)
        assertEquals(CaptureController.CaptureState.NO_CURRENT_CAPTURE, (host.getEditorState() as ConfiguratorCapturesImpl).captureState)
    }

    /** Takes the room photo, sets the page's four corners on it, as the engine reports them, and validates. */
    private fun saveWhitePage(): Pair<Activity, ByteArray> {
        val (activity, jpeg) = takeRoomPhoto()
        CommandService.WHITE_PAGE_PATHS.emit(arrayOf(Point2(10f, 10f), Point2(50f, 10f), Point2(50f, 40f), Point2(10f, 40f)))
        session.tap(session.find(activity.window.decorView, "whitepage validate")!!)
        session.settle()
        return activity to jpeg
    }

    /** The project shown, as the app reads it back from its database. */
    private fun readProject() = (DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData)
        .getProjectById(host.projectState.currentState.project.id())!!

    @Test
    fun theWhitePageSavedInTheEditorBecomesTheProjectsBackground() {
        val jpeg = saveWhitePage().second
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
        // The photo is the scene's background, and the project stored with its white page capture opens on it again.
        assertEquals(64, CommandService.instance.viewer.textureHolder.texture.width)
        val read = readProject()
        assertEquals(EnvironmentType.WHITEPAGE_CAPTURE, read.environment().type())
        assertArrayEquals(jpeg, File(read.environment().whitePageCaptures().capture()!!.photoToDisplay()!!).readBytes())
        host.loadProject(read)
        session.settle()
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
    }

    @Test
    fun theMaskDrawnOnTheSavedWhitePageIsKeptWithItsCapture() {
        val activity = saveWhitePage().first
        // The project menu's "Draw a mask" opens the mask editor on the capture's photo.
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        session.tap(session.find(activity.window.decorView, "Draw a mask")!!)
        session.settle()
        assertEquals(Mode3d.MASK_EDITOR, host.projectState.mode3d)
        // The user draws the mask; the engine hands in its result, a 32 x 24 image and its vector.
        val mask = File(app.filesDir, "mask.png").also { ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB), "png", it) }
        (ServiceLocator.getCartService() as EditorResults).summary.tryEmit(DrawingResults(mask.path, "0,0;32,24"))
        session.waitFor { host.projectState.currentState.project.environment().currentBaseCapture()!!.mask().isValid() }
        // The capture's mask is stored with the project, and the project opens with it over the photo.
        val read = readProject()
        assertEquals(BaseCapture.Mask(mask.path, "0,0;32,24"), read.environment().currentBaseCapture()!!.mask())
        host.loadProject(read)
        session.settle()
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
        assertEquals(32, CommandService.instance.viewer.textureHolder.texture.width)
    }

    @Test
    fun theSavedWhitePageEditedFromChangePictureIsSavedInPlace() {
        val activity = saveWhitePage().first
        val saved = readProject().environment().whitePageCaptures().capture()!!
        // The project menu's "Change the picture" opens the white page editor on the saved photo.
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        session.tap(session.find(activity.window.decorView, "Change the picture")!!)
        session.settle()
        assertEquals(Mode3d.WHITEPAGE_EDITOR, host.projectState.mode3d)
        assertEquals(64, CommandService.instance.viewer.cropConfig.page.width)
        // The user moves the corners and validates: the capture is saved in place with its new camera.
        CommandService.WHITE_PAGE_PATHS.emit(arrayOf(Point2(5f, 5f), Point2(60f, 8f), Point2(55f, 45f), Point2(8f, 42f)))
        session.tap(session.find(activity.window.decorView, "whitepage validate")!!)
        session.waitFor { readProject().environment().whitePageCaptures().capture()!!.cameraPosition != saved.cameraPosition }
        assertEquals(saved.id(), readProject().environment().whitePageCaptures().capture()!!.id())
        assertNotEquals(saved.cameraPosition, readProject().environment().whitePageCaptures().capture()!!.cameraPosition)
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
    }
}
