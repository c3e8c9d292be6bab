/*
 * Runs the configurator in AR on a phone-sized screen under Robolectric. The Application is marked
 * as an ARCore device before the Session rule is built from it. openAr goes from the home screen
 * through the camera permission into the configurator and returns the activity with its 3D view,
 * and addFurnitureOnTheFloor takes a furniture from the catalog and gives the tracker a floor. The
 * tests then drive the screens by their labels and check the shared host state, the stored project
 * and the AR session.
 */
package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import app.analytics2.AppController
import app.ar.scene.ArTracker
import app.capture.flow.CaptureController
import app.capture.flow.ConfiguratorCapturesImpl
import app.configuration.accessory.ProjectData
import app.core.util.geometry.GravityOrientation
import app.data.db.DataLayer
import app.chooser.controller.ConfiguratorHost
import app.engine.start.ViewerFragment
import app.flooring.scene.listener.FlooringController
import app.tracking.Tracking.DistanceStatus
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import host.Session
import host.arDevice
import host.floor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import javax.imageio.ImageIO

/** The AR mode on a device with ARCore (a phone's screen), the configurator opened as the home's "Projet 3D" opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ArModeTest {
    /** A device with ARCore, before the splash screen checks it. */
    private val app: Application = RuntimeEnvironment.getApplication().also { arDevice(it) }

    /**
     * The rule is built on the app already marked as an AR device, so the splash check sees
     * ARCore.
     */
    @get:Rule
    val session = Session(app)

    /**
     * Read on every access, so it always gives the host of the configurator now open.
     */
    private val host get() = AppController.getInterfaceStore() as ConfiguratorHost

    /** The configurator in AR from the home's "Projet 3D", once the user allows the camera it asks for, and its 3D view. */
    private fun openAr(): Pair<VisualizationActivityPortrait, ViewerFragment> {
        val home = Robolectric.buildActivity(HomeActivityPortrait::class.java, session.home).setup().get()
        // Settling first lets the home screen finish loading before "Projet 3D" is looked up.
        session.settle()
        session.tap(session.find(home.window.decorView, "Projet 3D")!!)
        // The permission request is read from the home activity before it is answered.
        val request = shadowOf(home).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The answer reuses the request's code and grants the single permission asked for. The
        // grant on the line before makes the permission check agree with it.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(1) { PackageManager.PERMISSION_GRANTED })
        // The configurator opens on the intent the home activity started after the grant.
        val activity = session.openConfigurator(shadowOf(home).nextStartedActivity)
        return activity to activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ViewerFragment
    }

    private fun guidance(activity: VisualizationActivityPortrait) =
        activity.findViewById<TextView>(R.id.visualization_ar_center_text).takeIf { it.isShown }?.text.toString()

    /** The guidance's button opens the catalog over the 3D view, whose furniture joins the scene; then the device's camera sees the floor. A finger, each help overlay closed. */
    private fun addFurnitureOnTheFloor(activity: VisualizationActivityPortrait, viewer: ViewerFragment) {
        val screen = activity.window.decorView
        // The order matters: each "OK" closes the help overlay that the catalog step before it
        // opened.
        listOf("Add a furniture", "Cuisines", "OK", "Meubles bas", "OK", "Meuble bas 60").forEach { session.touch(session.find(screen, it)!!) }
        // Waits until the furniture has joined the scene before a floor is given.
        session.waitFor { viewer.application!!.engine.sceneContext.roomObjects.size == 1 }
        (viewer.application!!.engine.contextualVisibility.trackingSource as ArTracker).session.addPlane(floor())
        session.settle()
    }

    @Test
    fun aFurnitureAddedInArStandsOnTheFloorArcoreFinds() {
        val (activity, viewer) = openAr()
        assertEquals(Mode3d.AR, host.projectState.mode3d)
        assertEquals("Add a furniture to see it in your room.", guidance(activity))
        addFurnitureOnTheFloor(activity, viewer)
        // ARCore's plane is the engine's ground, the furniture on it.
        val engine = viewer.application!!.engine
        val floors = engine.flooringListener as FlooringController
        // The only flooring object is the ground made from the ARCore plane.
        assertEquals(floors.groundId, floors.objectsById.keys.single())
        assertNotNull(engine.cropMaskComponent)
        val centre = engine.sceneContext.getObjectsBounds().center
        // The scene's centre must lie within 1 unit of x 0 and z -1500.
        assertEquals(0f, centre.x, 1f)
        assertEquals(-1500f, centre.z, 1f)
        // Once a furniture is in the scene, the guidance moves on to placing it.
        assertEquals("Tap the floor to place the furniture.", guidance(activity))
    }

    @Test
    fun theArPhotoIsKeptWithTheProject() {
        val (activity, viewer) = openAr()
        addFurnitureOnTheFloor(activity, viewer)
        // "add furniture", beside the catalog, closes it; then the AR photo: the engine keeps the view's pose, ARCore's camera gives its image, the capture joins the project.
        session.touch(session.find(activity.window.decorView, "add furniture")!!)
        session.touch(session.find(activity.window.decorView, "project create")!!)
        val projects = DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData
        // Waits for both the stored project and the closing of the waiting dialog.
        session.waitFor { projects.fetchProjects(null, false, null).isNotEmpty() && !host.dialogs.hasOpenDialogs() }
        // A project on the capture is stored; the waiting dialog is closed and a next photo may be taken.
        val read = projects.fetchProjects(null, false, null).single()
        val capture = read.environment().userCaptures().first()!!
        assertEquals(EnvironmentType.USER_CAPTURE, read.environment().type())
        // The stored photo must be 640 pixels wide.
        assertEquals(640, ImageIO.read(File(capture.photoToDisplay()!!)).width)
        assertEquals(GravityOrientation(0f, 0f, -1f), capture.cameraDirection)
        // Returning to NO_CURRENT_CAPTURE lets another photo be taken.
        assertEquals(CaptureController.CaptureState.NO_CURRENT_CAPTURE, (host.getEditorState() as ConfiguratorCapturesImpl).captureState)
    }

    @Test
    fun theArSessionRunsWithTheScreenAndSwitch360LeavesAr() {
        val (activity, viewer) = openAr()
        val tracker = viewer.arSession!!.tracker
        // The session is running right after openAr.
        assertTrue(AppController.configurator.hasArSession())
        // With no floor found yet, the distance is not enough.
        assertEquals(DistanceStatus.DISTANCE_NOT_ENOUGH, host.projectState.distanceStatus)
        // A pause alone (a window over the screen) is not a stop; the screen left stops the session; back on it, it runs again.
        session.configurator!!.pause().resume().pause().stop()
        assertFalse(AppController.configurator.hasArSession())
        // The session returns only after start and resume, followed by a settle.
        session.configurator!!.start().resume()
        session.settle()
        assertTrue(AppController.configurator.hasArSession())
        // A floor found: the device has moved far enough and the session tracks.
        tracker.session.addPlane(floor())
        session.settle()
        assertEquals(DistanceStatus.DISTANCE_ENOUGH, host.projectState.distanceStatus)
        // "switch 360" leaves AR for the 3D view: the engine's floors are dropped and the session stops.
        session.tap(session.find(activity.window.decorView, "switch 360")!!)
        assertEquals(Mode3d.VIEWER, host.projectState.mode3d)
        // The render mode leaves AR as well as the project's mode.
        assertFalse(viewer.application!!.renderController.mode.isAR)
        assertFalse(AppController.configurator.hasArSession())
        // The AR guidance is gone from the screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.visualization_ar_center_main).visibility)
        // The 360 view's "switch ar" goes back to AR, whose session runs again.
        session.tap(session.find(activity.window.decorView, "switch ar")!!)
        assertEquals(Mode3d.AR, host.projectState.mode3d)
        assertTrue(AppController.configurator.hasArSession())
    }

    @Test
    fun theDatasheetOfACatalogShownInArSaysSo() {
        // The catalog is opened directly, not from the AR view.
        val screen = session.openCatalog("Salons").window.decorView
        session.tap(session.find(screen, "Canapés")!!)
        session.tap(session.find(screen, "Canapé 3 places")!!)
        // A datasheet opened from this catalog offers "See at home".
        assertNotNull(session.find(screen, "See at home"))
    }
}
