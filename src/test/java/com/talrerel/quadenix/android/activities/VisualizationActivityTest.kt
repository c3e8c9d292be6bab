package com.talrerel.quadenix.android.activities

import android.app.Application
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.engine.start.ViewerFragment
import com.talrerel.quadenix.android.optimumvariance.R
import host.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The 3D configurator, opened as the datasheet's "Display in 3D" opens it. */
@RunWith(RobolectricTestRunner::class)
class VisualizationActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val session = Session(app)

    @Before
    fun start() {
        session.start()
        session.logIn()
    }

    @After
    fun stop() = session.stop()

    @Test
    fun displayIn3dOpensTheConfiguratorOnTheFurnituresConfiguration() {
        val screen = session.openCatalog("Cuisines").window.decorView
        session.tap(session.find(screen, "Meubles bas")!!)
        session.tap(session.find(screen, "Meuble bas 60")!!)
        session.tap(session.find(screen, "Display in 3D")!!)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VisualizationActivityPortrait::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, intent).setup().get()
        session.settle()
        val viewer = activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ViewerFragment
        // The furniture's model, fetched by the load's data step, stands in the 3D view's scene.
        val host = AppController.getInterfaceStore() as ConfiguratorHost
        val configuration = host.projectState.currentState.project.allConfigurations().single()
        assertEquals("Meuble bas 60", configuration.furniture().name())
        assertEquals(listOf(configuration.instanceId()),
            viewer.application!!.engine.sceneContext.roomObjects.map { it.furnitureId })
    }
}
