package com.talrerel.quadenix.android.activities

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.core.util.geometry.GravityOrientation
import app.cart.store.CartTable
import app.cart.store.StorageDatabase
import app.core.ComponentAccess
import app.chooser.controller.ConfiguratorHost
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import app.dialogs.RatingDialog
import app.engine.start.ViewerFragment
import app.render.pass.background.BackgroundRenderer
import app.render.scene.RenderSettings
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolVideos
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.badlogic.gdx.Gdx
import app.flooring.poi.ItemNode
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import engine.commands.CommandService
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The 3D configurator, opened as the datasheet's "Display in 3D" opens it. */
@RunWith(RobolectricTestRunner::class)
class VisualizationActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    /** The configurator on "Meuble bas 60", as its datasheet's "Display in 3D" opens it, and its 3D view. */
    private fun open3d(): Pair<VisualizationActivityPortrait, ViewerFragment> = session.open3d().let { it to viewerOf(it) }

    private fun viewerOf(activity: VisualizationActivityPortrait) =
        activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ViewerFragment

    private val host get() = AppController.getInterfaceStore() as ConfiguratorHost

    private fun ViewerFragment.sceneIds() = application!!.engine.sceneContext.roomObjects.map { it.furnitureId }

    @Test
    fun displayIn3dOpensTheConfiguratorOnTheFurnituresConfiguration() {
        val (_, viewer) = open3d()
        // The furniture's model, fetched by the load's data step, stands in the 3D view's scene.
        val configuration = host.projectState.currentState.project.allConfigurations().single()
        assertEquals("Meuble bas 60", configuration.furniture().name())
        assertEquals(listOf(configuration.instanceId()), viewer.sceneIds())
        // The load frames it: its centre is the view's centre, the camera at the framing's distance.
        val camera = viewer.application!!.camera
        val framing = viewer.application!!.engine.objectLoader
        val centre = camera.project(viewer.application!!.engine.sceneContext.furnitureBounds.center.cpy())
        assertEquals(Gdx.graphics.width / 2f, centre.x, 1f)
        assertEquals(Gdx.graphics.height / 2f, centre.y, 1f)
        assertEquals(framing.currentDistance, camera.position.dst(framing.target), 1f)
        // The point cloud takes the app's colour channel by channel; with advanced selection off,
        // a selection is drawn as a box.
        val colour = app.getColor(R.color.color_control_activated)
        val material = BackgroundRenderer.shaderSettings.material
        assertEquals(listOf(colour shr 16 and 255, colour shr 8 and 255, colour and 255, colour ushr 24),
            listOf(material.red, material.green, material.blue, material.alpha).map { Math.round(it * 255) })
        assertEquals(RenderSettings.RenderMode.BOX_MODE, RenderSettings.renderMode)
    }

    @Test
    fun theCatalogsCaptureOpensWithItsPhotoBehindTheScene() {
        val screen = session.openCatalog("Cuisines").window.decorView
        session.tap(session.find(screen, "Meubles bas")!!)
        session.tap(session.find(screen, "Vue de face")!!)
        val viewer = viewerOf(session.openConfigurator())
        // The capture's photo (the server's 64 x 48 picture) is the scene's frozen background.
        assertEquals(64, viewer.application!!.engine.textureHolder.texture.width)
    }

    /** Adds "Meuble bas 60" from the catalog that the "add furniture" button opens over the 3D view. */
    private fun addFurniture(activity: VisualizationActivityPortrait) {
        val screen = activity.window.decorView
        session.tap(session.find(screen, "add furniture")!!)
        session.tap(session.find(screen, "Cuisines")!!)
        session.tap(session.find(screen, "Meubles bas")!!)
        session.tap(session.find(activity.findViewById(R.id.fragment_furniture_recycler), "Meuble bas 60")!!)
    }

    @Test
    fun aFurnitureChosenInTheCatalogOverThe3dViewJoinsTheScene() {
        val (activity, viewer) = open3d()
        addFurniture(activity)
        session.settle()

        val configurations = host.projectState.currentState.project.allConfigurations()
        assertEquals(2, configurations.size)
        // Each furniture stands once in the scene: the one shown already is not loaded again.
        assertEquals(configurations.map { it.instanceId() }.sorted(), viewer.sceneIds().sorted())
    }

    @Test
    fun leavingAsksToCreateTheProjectWhichSavedLetsTheUserLeaveAfterTheRatingOnceItsCountsAreReached() {
        // Five starts of the app, as its launcher counts them (the login was the first).
        repeat(4) { Robolectric.buildActivity(SplashScreenActivity::class.java).setup(); session.settle() }
        val (activity, _) = open3d()
        addFurniture(activity)
        // Back walks the catalog over the 3D view; once its panel is closed, back asks to create the project of two furnitures.
        activity.onBackPressed()
        session.settle()
        session.tap(session.find(activity.window.decorView, "add furniture")!!)
        activity.onBackPressed()
        session.settle()
        val prompt = ShadowDialog.getLatestDialog()
        assertNotNull(session.find(prompt.window!!.decorView, "Save this configuration as a new project?"))
        session.tap(session.find(prompt.window!!.decorView, "Save")!!)
        val project = host.projectState.currentState.project
        assertEquals(2, (DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData).getProjectById(project.id())!!.allConfigurations().size)
        // After 30 s in the configurator (timed on the device's clock), the next back offers the rating; the one after leaves.
        Thread.sleep(30_000)
        activity.onBackPressed()
        session.settle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is RatingDialog })
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theToolbarButtonsOpenTheirPanelsBesideThe3dView() {
        val (activity, _) = open3d()
        val screen = activity.window.decorView
        // A finger on the information button opens the settings; the top row stays above the
        // panels, so a second one closes them.
        val information = activity.findViewById<View>(R.id.fragment_visualization_settings)
        session.touch(information)
        assertNotNull(activity.findViewById<View>(R.id.fragment_settings_recycler))
        session.touch(information)
        assertNull(activity.findViewById<View>(R.id.fragment_settings_recycler))
        session.tap(session.find(screen, "datasheet")!!)
        assertNotNull(session.find(screen, "MB-060"))
        // The themes open the part chooser on the furniture, in place of the datasheet.
        session.tap(session.find(screen, "themes")!!)
        assertNull(session.find(screen, "MB-060"))
        // Its tab and the tab's page, once the chooser's controller has loaded the furniture's themes.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.fragment_part_chooser_main_buttons).adapter!!.itemCount)
        assertNotNull(activity.findViewById<View>(R.id.fragment_part_chooser_recycler))
        // The cart's recap totals the furniture shown; the same button closes it.
        session.tap(session.find(screen, "cart")!!)
        assertEquals("249.00 €", activity.findViewById<TextView>(R.id.fragment_recap_price).text.toString())
        session.tap(session.find(screen, "cart")!!)
        assertNull(activity.findViewById<View>(R.id.fragment_recap_price))
        // The project's creation menu, on the project shown.
        session.tap(session.find(screen, "project create")!!)
        assertNotNull(session.find(screen, "Create the project"))
    }

    @Test
    fun thePriceToggleHidesTheBannersPriceThenShowsItAgainAndTheBannersTitleOpensTheProjectMenu() {
        val (activity, _) = open3d()
        val price = { activity.findViewById<TextView>(R.id.fragment_visualization_top_price) }
        assertTrue(price().isShown)
        assertEquals("249.00 €", price().text.toString())
        session.tap(session.find(activity.window.decorView, "price toggle")!!)
        assertFalse(price().isShown)
        session.tap(session.find(activity.window.decorView, "price toggle")!!)
        assertTrue(price().isShown)
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        assertNotNull(session.find(activity.window.decorView, "Create the project"))
    }

    @Test
    fun theThemesChooserListsTheFurnituresThemesAndAppliesTheOnePicked() {
        val (activity, viewer) = open3d()
        val screen = activity.window.decorView
        // A zone's shade picked first: the theme picked after it applies all the same.
        viewer.tapFurniture()
        session.tap(session.find(screen, "body")!!)
        session.tap(session.find(screen, "Chêne naturel")!!)
        // The themes button closes the furniture's targets, then opens its themes.
        session.tap(session.find(screen, "themes")!!)
        session.tap(session.find(screen, "themes")!!)
        // The furniture's dressing offers its default theme and one sold at a price of its own.
        assertNotNull(session.find(screen, "Classique"))
        session.tap(session.find(screen, "Contraste")!!)

        val configuration = host.projectState.currentState.project.allConfigurations().single()
        assertEquals("Contraste", configuration.themeInstance().theme()!!.name())
        // Its own shade on body replaces the one picked there.
        val body = configuration.targets.allOverridableTargets(true, true).single { it.name() == "body" }.mainInstance()
        assertEquals("Blanc mat", configuration.shades()[body]!!.name())
        // The recap, in place of the chooser, totals the theme's own price with the furniture's.
        session.tap(session.find(screen, "cart")!!)
        assertEquals("279.00 €", activity.findViewById<TextView>(R.id.fragment_recap_price).text.toString())
    }

    @Test
    fun aThemePickedForTheSelectedFurnitureGoesToItAlone() {
        val (activity, viewer) = open3d()
        val screen = activity.window.decorView
        addFurniture(activity)
        session.settle()
        session.tap(session.find(screen, "add furniture")!!)
        viewer.tap(viewer.requireView().width / 2f, viewer.requireView().height / 2f)
        // The themes button closes the furniture's targets, then opens its themes.
        session.tap(session.find(screen, "themes")!!)
        session.tap(session.find(screen, "themes")!!)
        session.tap(session.find(screen, "Contraste")!!)
        val themes = host.projectState.currentState.project.allConfigurations().map { it.themeInstance().theme()?.name() }
        assertEquals(1, themes.count { it == "Contraste" })
    }

    @Test
    fun theRecapsAddToCartPutsTheConfigurationAsConfiguredInTheCart() {
        // The app's storage outlives a test on this host: the cart empty as on a new install.
        (ComponentAccess.instance!!.preferences.storageOf(StorageDatabase.StorageType.CART) as CartTable).deleteAllEntries().blockingAwait()
        val (activity, _) = open3d()
        val screen = activity.window.decorView
        session.tap(session.find(screen, "themes")!!)
        session.tap(session.find(screen, "Contraste")!!)
        session.tap(session.find(screen, "cart")!!)
        session.tap(session.find(screen, "Add to cart")!!)
        // The recap's "Show cart" opens the cart over the 3D view, which the device stops; the
        // cart's line is the configuration at its theme's price.
        session.tap(session.find(screen, "Show cart")!!)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CartActivity::class.java.name, intent.component?.className)
        val first = session.configurator!!.pause().stop()
        val cart = Robolectric.buildActivity(CartActivity::class.java, intent).setup().get().also { session.settle() }
        assertNotNull(session.find(cart.window.decorView, "Total: 279.00 €"))
        // The line opens in a second 3D view, whose datasheet opens there; the stopped one is left alone.
        session.tap(cart.findViewById(R.id.item_cart_button_visualize))
        val second = session.openConfigurator().window.decorView
        session.tap(session.find(second, "datasheet")!!)
        assertNotNull(session.find(second, "MB-060"))
        session.close3d()
        first.destroy()
    }

    @Test
    fun anAccessoryPickedAtItsLocationJoinsTheConfigurationAndTheSceneTheNextReplacesItAndItsDeleteButtonTakesItOut() {
        val (activity, viewer) = open3d()
        val screen = activity.window.decorView
        // The furniture tapped opens its targets: its zones and its accessory location, whose
        // page lists what it takes.
        viewer.tapFurniture()
        session.tap(session.find(screen, "Étagère")!!)
        session.tap(session.find(screen, "Étagère verre")!!)

        val configuration = { host.projectState.currentState.project.allConfigurations().single() }
        val anchors = { viewer.application!!.engine.sceneContext.roomObjects.single().children.filterIsInstance<ItemNode>().map { it.code } }
        assertEquals(listOf("Étagère verre"), configuration().accessories().values.map { it.name() })
        // It hangs on the structure's anchor of its location, in the 3D scene; its price counts with the furniture's.
        assertEquals(listOf("shelf"), anchors())
        assertEquals(0, configuration().prices().total().compareTo(java.math.BigDecimal("269")))

        // The location holds one accessory: the one picked next takes its place, and only its price counts.
        session.tap(session.find(screen, "Étagère bois")!!)
        assertEquals(listOf("Étagère bois"), configuration().accessories().values.map { it.name() })
        assertEquals(listOf("shelf"), anchors())
        assertEquals(0, configuration().prices().total().compareTo(java.math.BigDecimal("284")))
        // Its row, marked as picked, shows the delete button, which takes it out of both.
        val rows = session.find(screen, "Étagère verre")!!.parent.parent.parent as ViewGroup
        val picked = (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<View>(R.id.item_part_chooser_delete).isShown }
        assertNotNull(session.find(picked, "Étagère bois"))
        session.tap(picked.findViewById(R.id.item_part_chooser_delete))
        assertEquals(emptyList<String>(), configuration().accessories().values.map { it.name() })
        assertEquals(emptyList<String>(), anchors())
        assertEquals(0, configuration().prices().total().compareTo(java.math.BigDecimal("249")))
        session.tap(session.find(screen, "Étagère bois")!!)
        // The recap lists it under the furniture.
        session.tap(session.find(screen, "cart")!!)
        assertNotNull(session.find(screen, "Étagère bois"))
    }

    /** A tap on the centre of the scene's only furniture, as the camera shows it. */
    private fun ViewerFragment.tapFurniture() {
        val furniture = application!!.engine.sceneContext.roomObjects.single()
        val centre = application!!.camera.project(furniture.worldBoundingBox.center.cpy())
        tap(centre.x, Gdx.graphics.height - centre.y)
    }

    /** A finger down and up at (x, y) from the top left of the 3D view. */
    private fun ViewerFragment.tap(x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        requireView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        requireView().dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0))
        session.settle()
    }

    @Test
    fun aTapOnTheFurnitureSelectsItForTheConfiguratorWhoseRemoveButtonTakesItAway() {
        // The configurator was left once and opened again: its new 3D view is the one it follows.
        open3d()
        session.close3d()
        val (activity, viewer) = open3d()
        val scene = viewer.application!!.engine.sceneContext
        val furniture = scene.roomObjects.single()
        viewer.tapFurniture()
        assertEquals(listOf(furniture), scene.floorManager.selection.selected.toList())
        assertEquals(listOf(furniture.furnitureId), host.projectState.currentState.getSelectedConfigurationIds())

        // A tap on the sky above the furniture picks nothing, which clears the selection.
        viewer.tap(5f, 5f)
        assertEquals(emptyList<Any>(), scene.floorManager.selection.selected.toList())
        assertEquals(emptyList<Long>(), host.projectState.currentState.getSelectedConfigurationIds())

        viewer.tapFurniture()
        session.tap(session.find(activity.window.decorView, "remove furniture")!!)
        assertEquals(0, host.projectState.currentState.project.allConfigurations().size)
        // Its targets' panel closes with it.
        assertNull(session.find(activity.window.decorView, "Targets"))
        assertEquals(emptyList<Long>(), viewer.sceneIds())
    }

    @Test
    fun aTapOnTheFurnitureOpensItsZonesWhoseShadePickedBecomesTheZones() {
        val (activity, viewer) = open3d()
        val screen = activity.window.decorView
        // The furniture the user selects in the view opens the in-app configurator on its zones.
        viewer.tapFurniture()
        // A zone opens the shades offered on it, the furniture's zones standing as tabs over them;
        // the shade picked becomes the zone's.
        session.tap(session.find(screen, "body")!!)
        // body's two shades, not those of every zone.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.fragment_part_chooser_recycler).adapter!!.itemCount)
        session.tap(session.find(screen, "front")!!)
        assertNotNull(session.find(screen, "Chêne naturel"))
        session.tap(session.find(screen, "Blanc mat")!!)
        session.tap(session.find(screen, "body")!!)
        session.tap(session.find(screen, "Chêne naturel")!!)

        val configuration = host.projectState.currentState.project.allConfigurations().single()
        val zone = { name: String -> configuration.targets.allOverridableTargets(true, true).single { it.name() == name }.mainInstance() }
        assertEquals(2L, configuration.shades()[zone("front")]!!.id())
        assertEquals("Chêne naturel", configuration.shades()[zone("body")]!!.name())
    }

    @Test
    fun theNextAndPreviousButtonsShowTheCategorysNeighboursAndTheResetFramesAgain() {
        val (activity, viewer) = open3d()
        val screen = activity.window.decorView
        session.tap(session.find(screen, "next product")!!)
        val shown = { host.projectState.currentState.project.allConfigurations().map { it.furniture().name() } }
        assertEquals(listOf("Tiroir 40"), shown())
        session.tap(session.find(screen, "previous product")!!)
        assertEquals(listOf("Meuble bas 60"), shown())
        assertEquals(1, viewer.sceneIds().size)

        // The camera turned away, as a drag turns it; the reset puts it back on the furniture.
        val camera = viewer.application!!.camera
        camera.position.set(6000f, 3000f, -9000f)
        camera.lookAt(9000f, 0f, -9000f)
        camera.update()
        session.tap(session.find(screen, "reset")!!)
        val centre = camera.project(viewer.application!!.engine.sceneContext.furnitureBounds.center.cpy())
        assertEquals(Gdx.graphics.width / 2f, centre.x, 1f)
        assertEquals(Gdx.graphics.height / 2f, centre.y, 1f)
    }

    @Test
    fun theProjectMenuSavesTheConfigurationAsANamedProject() {
        val (activity, _) = open3d()
        val screen = activity.window.decorView
        session.tap(session.find(screen, "project create")!!)
        (session.find(screen, "My project") as TextView).text = "Cuisine Dupont"
        session.tap(session.find(screen, "Save")!!)

        val project = host.projectState.currentState.project
        val read = (DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData).getProjectById(project.id())!!
        assertEquals("Cuisine Dupont", read.name())
        assertEquals(listOf("Meuble bas 60"), read.allConfigurations().map { it.furniture().name() })
    }

    @Test
    fun theVideosToolPlaysTheFurnituresVideo() {
        val (activity, _) = open3d()
        session.tap(session.find(activity.window.decorView, "videos")!!)
        val tool = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ToolVideos>().single()
        // The furniture's only video plays at once, from its video file document.
        val player = tool.childFragmentManager.fragments.filterIsInstance<VideoPlayer>().single()
        assertTrue(player.requireArguments().getString("url_key")!!.endsWith("/files/videos/home.mp4"))
    }

    @Test
    fun theVerticalityCorrectedOnAUserCaptureIsSavedWithIt() {
        val activity = session.open3d()
        // A project on a room photo, as the app's project service makes one from a user capture.
        val photo = File(app.filesDir, "room.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        AppController.projectService().applyUserCapture(host.projectState.currentState, UserCapture().apply { originalPhoto = photo.path }) { host.loadProject(it) }
        session.settle()
        assertEquals(Mode3d.FREEZE, host.projectState.mode3d)
        // The project menu's "Correct the verticality"; the user straightens the view, whose camera the engine reports, and validates.
        session.tap(activity.findViewById(R.id.fragment_visualization_top_title))
        session.tap(session.find(activity.window.decorView, "Correct the verticality")!!)
        session.settle()
        assertEquals(Mode3d.VERTICALITY, host.projectState.mode3d)
        session.touch(activity.findViewById(R.id.fragment_visualization_3d), 10f to 10f, 60f to 10f)
        val up = CommandService.instance.viewer.sceneSettings.result.capture!!.up.cpy()
        session.tap(session.find(activity.window.decorView, "verticality validate")!!)
        session.settle()
        assertEquals(Mode3d.FREEZE, host.projectState.mode3d)
        // The capture is stored with its upright camera, and the frozen view shows its photo again.
        val read = (DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData).getProjectById(host.projectState.currentState.project.id())!!
        assertNotEquals(0f, up.x)
        assertEquals(GravityOrientation(up.x, up.y, up.z), read.environment().userCaptures().first()!!.cameraUp)
        assertEquals(64, CommandService.instance.viewer.textureHolder.texture.width)
    }
}
