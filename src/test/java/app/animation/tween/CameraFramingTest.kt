package app.animation.tween

import app.engine.start.FurnitureScene
import app.engine.start.ViewerApplication
import app.engine.start.ViewerFixture
import com.badlogic.gdx.Gdx
import engine.commands.CommandService
import engine.commands.impl.ResetCameraCommand
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The camera reset and the load's framing put the camera back on the loaded furniture. */
@RunWith(RobolectricTestRunner::class)
class CameraFramingTest {

    @get:Rule
    val dir = TemporaryFolder()

    /** Turns the camera away from the scene, as a drag would. */
    private fun lookAway(app: ViewerApplication) {
        app.camera.position.set(6000f, 3000f, -9000f)
        app.camera.lookAt(9000f, 0f, -9000f)
        app.camera.update()
    }

    /** The camera looks at the centre of the loaded bounds, from the distance the framing computed for them. */
    private fun assertFramed(app: ViewerApplication) {
        val framing = app.engine.objectLoader
        val bounds = app.engine.sceneContext.furnitureBounds
        val camera = app.camera
        val centre = camera.project(bounds.center.cpy())
        assertEquals(Gdx.graphics.width / 2f, centre.x, 1f)
        assertEquals(Gdx.graphics.height / 2f, centre.y, 1f)
        assertEquals(framing.currentDistance, camera.position.dst(framing.target), 1f)
    }

    @Test
    fun theResetAndTheLoadsFramingFrameTheLoadedFurniture() {
        val app = ViewerFixture.start()
        val box = FurnitureScene.boxFile(dir.root)
        FurnitureScene.load(FurnitureScene.model(1, box, -600f), FurnitureScene.model(2, box, 600f))

        lookAway(app)
        // The toolbar's reset button, as the configurator sends it.
        CommandService.instance.execute(ResetCameraCommand(CommandService.instance.viewer).apply { enabled = true })
        ViewerFixture.frames(2)
        assertFramed(app)

        lookAway(app)
        // The framing after a load, placed at once as when the UI resets the view.
        CommandService.setInteractionMode(false, true)
        ViewerFixture.frames(2)
        assertFramed(app)

        lookAway(app)
        // The framing after a load, animated: the camera orbits onto the scene in 4 s.
        CommandService.setInteractionMode(true, false)
        ViewerFixture.frames(260)
        assertFramed(app)
    }
}
