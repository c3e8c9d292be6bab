/*
 * Drives the room-photo flow on Robolectric, with the device camera, its session and its picture
 * replaced by the DeviceCamera shadows listed in @Config. takeRoomPhoto opens the home screen,
 * taps the shortcut and hands the camera fragment a preview surface by hand. It then pushes a
 * freshly encoded 64 x 48 JPEG through the shadow camera. saveWhitePage continues from there by
 * moving a page corner and validating. Every step that posts work is followed by session.settle(),
 * so assertions see the state after the queued work has run.
 */
package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.SurfaceTexture
import android.view.TextureView
import app.analytics2.AppController
import app.capture.flow.CaptureController
import app.capture.flow.ConfiguratorCapturesImpl
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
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
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** The room photo: the home's shortcut opens the white page camera, whose shot becomes the project's white page draft, shown in its editor. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceCamera::class, DeviceCamera.Session::class, DeviceCamera.Picture::class])
class RoomPhotoTest {
    /**
     * Robolectric's single application instance; the Session rule and the camera permission grant
     * both act on it, so the grant is visible to the app under test.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    /**
     * A getter rather than a stored value, so every assertion reads whatever interface store
     * AppController holds at that moment instead of one captured when the test class was built.
     */
    private val host get() = AppController.getInterfaceStore() as ConfiguratorHost

    /** Opens the white page camera from the home's shortcut and takes a 64 x 48 picture with it. */
    private fun takeRoomPhoto(): Pair<Activity, ByteArray> {
        // The user lets the app use the device's back camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        // setup() runs create, start and resume, so the home's view tree exists before the text
        // search below; the intent comes from the session.
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java, session.home).setup().get()
        session.settle()
        // find returns null when no view shows the text, and !! turns that into an immediate
        // failure at this step instead of a later, vaguer one.
        session.tap(session.find(home.window.decorView, "Photo de la pièce")!!)
        // The tap only records the started intent on the home's shadow; the configurator activity
        // is built from that intent here.
        val activity = session.openConfigurator(shadowOf(home).nextStartedActivity)
        // The shortcut must put the configurator straight into camera mode, since the fragment
        // lookups below expect the camera fragment to be present.
        assertEquals(Mode3d.WHITEPAGE_CAMERA, host.projectState.mode3d)
        // The camera's preview under the 3D view, once the display gives it its surface.
        val camera = activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_camera) as CameraFragmentV21
        // The camera fragment's own TextureView, found inside its view rather than the activity,
        // so a same-id view elsewhere is not picked up.
        val texture = camera.requireView().findViewById<TextureView>(R.id.fragment_camera_texture)
        // The test attaches a SurfaceTexture itself, because nothing on this host supplies one.
        texture.setSurfaceTexture(SurfaceTexture(0))
        // The fragment's listener is called directly with a 640 x 480 surface, as the display
        // would call it; the listener must already be installed, which the !! checks.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(texture.surfaceTexture!!, 640, 480)
        session.settle()

        // The camera mode's photo button; the camera focuses, shoots, writes its picture and is done.
        session.tap(session.find(activity.window.decorView, "whitepage take photo")!!)
        // An all-black 64 x 48 RGB image encoded as JPEG; its 64-pixel width is what later checks
        // find on the editor's page and on the background texture.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // These bytes become the shot; the same array is returned so the tests can compare it byte
        // for byte with the file the app writes.
        DeviceCamera.takePicture(jpeg)
        session.settle()
        return activity to jpeg
    }

    @Test
    fun theWhitePageCamerasShotBecomesTheProjectsWhitePageDraft() {
        val jpeg = takeRoomPhoto().second
        // The project's white page draft holds the photo, with the camera's focal length and sensor size.
        val draft = host.projectState.currentState.project.environment().whitePageDraft()
        // The draft keeps a file path, not bytes; reading the file back and comparing proves the
        // shot was stored unchanged.
        assertArrayEquals(jpeg, File(draft.mainPhoto()!!).readBytes())
        // Only the second value of each pair is compared, 4f here and 4.8f below.
        assertEquals(4f, draft.focalLength().second)
        assertEquals(4.8f, draft.sensorSize().second)
        // The capture controller's draft must equal the project's draft, so the editor works on
        // the same draft the project holds.
        assertEquals(draft, (host.getEditorState() as ConfiguratorCapturesImpl).captureControllerImpl.draft)
        // The configurator goes on to the white page editor, the mode of a draft.
        assertEquals(Mode3d.WHITEPAGE_EDITOR, host.projectState.mode3d)
        // The editor shows the photo, and the captures take a next photo again.
        assertEquals(64, CommandService.instance.viewer.cropConfig.page.width)
        assertEquals(CaptureController.CaptureState.NO_CURRENT_CAPTURE, (host.getEditorState() as ConfiguratorCapturesImpl).captureState)
    }

    /** Takes the room photo, moves the page's nearest corner with a touch on the 3D view, and validates. */
    private fun saveWhitePage(): Pair<Activity, ByteArray> {
        val (activity, jpeg) = takeRoomPhoto()
        // The touch at (20, 20) on the 3D view moves the corner nearest to it, so the crop is
        // changed before the validate tap.
        session.touch(activity.findViewById(R.id.fragment_visualization_3d), 20f to 20f)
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
        // Validating leaves the editor for the frozen white page mode.
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
        // The photo is the scene's background, and the project stored with its white page capture opens on it again.
        assertEquals(64, CommandService.instance.viewer.textureHolder.texture.width)
        // Read from the stored projects, not the in-memory state, so the checks below prove what
        // was saved.
        val read = readProject()
        assertEquals(EnvironmentType.WHITEPAGE_CAPTURE, read.environment().type())
        // The capture's display photo is a path; its bytes must match the JPEG the camera
        // produced.
        assertArrayEquals(jpeg, File(read.environment().whitePageCaptures().capture()!!.photoToDisplay()!!).readBytes())
        // Reloading the stored copy shows that the persisted environment alone reopens in the
        // frozen white page mode.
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
        // The menu entry switches the configurator into the mask editor before any drawing.
        assertEquals(Mode3d.MASK_EDITOR, host.projectState.mode3d)
        // The user paints the mask with a touch on the 3D view and validates it.
        session.touch(activity.findViewById(R.id.fragment_visualization_3d), 0f to 0f)
        session.tap(session.find(activity.window.decorView, "drawing validate")!!)
        // The mask is saved asynchronously, so the test polls the in-memory capture until its mask
        // is valid before reading the database.
        session.waitFor { host.projectState.currentState.project.environment().currentBaseCapture()!!.mask().isValid() }
        // The capture's mask is stored with the project.
        assertEquals("0,0", readProject().environment().currentBaseCapture()!!.mask().maskAsString)
        // A second mask drawn the same way takes its place, and the project opens with it over the photo.
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        session.tap(session.find(activity.window.decorView, "Draw a mask")!!)
        session.touch(activity.findViewById(R.id.fragment_visualization_3d), 30f to 20f)
        session.tap(session.find(activity.window.decorView, "drawing validate")!!)
        // Polls the stored mask itself: the second mask replaces the first in place, so only its
        // string changes.
        session.waitFor { readProject().environment().currentBaseCapture()!!.mask().maskAsString != "0,0" }
        val mask = readProject().environment().currentBaseCapture()!!.mask()
        assertNotEquals("0,0", mask.maskAsString)
        host.loadProject(readProject())
        session.settle()
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
        // Compares widths only: after reloading, the background texture is as wide as the stored
        // mask image file.
        assertEquals(ImageIO.read(File(mask.maskAsImage!!)).width, CommandService.instance.viewer.textureHolder.texture.width)
    }

    @Test
    fun theSavedWhitePageEditedFromChangePictureIsSavedInPlace() {
        val activity = saveWhitePage().first
        // The first saved capture, kept to show that the edit below keeps its id but changes its
        // camera position.
        val saved = readProject().environment().whitePageCaptures().capture()!!
        // The project menu's "Change the picture" opens the white page editor on the saved photo.
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        session.tap(session.find(activity.window.decorView, "Change the picture")!!)
        session.settle()
        assertEquals(Mode3d.WHITEPAGE_EDITOR, host.projectState.mode3d)
        // The editor reopens on the saved 64-pixel-wide photo, not on a new shot.
        assertEquals(64, CommandService.instance.viewer.cropConfig.page.width)
        // The user moves the corners and validates: the capture is saved in place with its new camera.
        session.touch(activity.findViewById(R.id.fragment_visualization_3d), 30f to 10f)
        session.tap(session.find(activity.window.decorView, "whitepage validate")!!)
        // The save after validate completes asynchronously, so the test waits for the stored
        // camera position to differ from the first one.
        session.waitFor { readProject().environment().whitePageCaptures().capture()!!.cameraPosition != saved.cameraPosition }
        // The same id means the capture was overwritten, not added as a second one.
        assertEquals(saved.id(), readProject().environment().whitePageCaptures().capture()!!.id())
        assertNotEquals(saved.cameraPosition, readProject().environment().whitePageCaptures().capture()!!.cameraPosition)
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, host.projectState.mode3d)
    }
}
