/*
 * Opens the configurator's 3D view on a new empty Project for tests and hands back its
 * ViewerApplication. The session made by start is kept so that stop can end it. Frames are time
 * advanced on the main looper, so anything that waits on the engine, such as FurnitureScene.load,
 * must run after start.
 */
package app.engine.start

import android.content.Intent
import android.os.Looper
import app.configurator.load.ConfiguratorLoader
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.android.activities.VisualizationActivityPortrait
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.Project
import host.Session
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's 3D view, in the configurator's activity opened on a new empty project; its frames run on the main looper. */
object ViewerFixture {
    /**
     * Null before start and after stop.
     */
    private var session: Session? = null

    /** Logs in, opens the configurator on an empty project as the app opens a project, and runs its first frames. */
    fun start(): ViewerApplication {
        val app = RuntimeEnvironment.getApplication()
        // The session is started before logging in, and the project load on the next line needs
        // both.
        session = Session(app).apply { start(); logIn() }
        ConfiguratorLoader.loadProject(Subscriptions(), { throw it }, Project())
        // With none of the app's screens on, the loader asks for no activity: the configurator's
        // activity opens on the request the loader left.
        val activity = session!!.openConfigurator(Intent(app, VisualizationActivityPortrait::class.java))
        // The 3D view is a child fragment of the visualization fragment, so it is found through
        // both fragment managers.
        val viewer = activity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag")!!
            .childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ViewerFragment
        // The empty Project must give an empty scene. Any furniture found here fails the start.
        check(viewer.application!!.engine.sceneContext.roomObjects.isEmpty())
        return viewer.application!!
    }

    /** Stops the stand-in server of [start]. */
    fun stop() {
        // Calling stop without start does nothing because the field is null.
        session?.stop()
        session = null
    }

    /** Runs [count] frames of 16 ms: queued commands first, then the engine. */
    fun frames(count: Int) {
        // Advances the main looper's clock by 16 ms per frame and runs every task due in that
        // time. For example, frames(10) advances it by 160 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count))
    }
}
