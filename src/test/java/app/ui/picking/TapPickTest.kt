package app.ui.picking

import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import app.engine.start.FurnitureScene
import app.engine.start.ViewerFixture
import com.badlogic.gdx.Gdx
import engine.commands.CommandService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A tap on the 3D view picks the furniture under the finger and selects it; a tap on nothing deselects. */
@RunWith(RobolectricTestRunner::class)
class TapPickTest {

    @get:Rule
    val dir = TemporaryFolder()

    /** A finger down and up at (x, y) from the top left of the view. */
    private fun tap(x: Float, y: Float) {
        val view = (Gdx.app as Fragment).requireView()
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0))
        ViewerFixture.frames(2)
    }

    @Test
    fun aTapOnAFurnitureSelectsThatOneAndATapOnNothingClearsIt() {
        val app = ViewerFixture.start()
        val box = FurnitureScene.boxFile(dir.root)
        FurnitureScene.load(FurnitureScene.model(1, box, -600f), FurnitureScene.model(2, box, 600f))
        // The UI frames the loaded scene at once, as when it resets the view after a load.
        CommandService.setInteractionMode(false, true)
        ViewerFixture.frames(2)
        val scene = app.engine.sceneContext
        val right = scene.findObjectById(2)!!

        // The right box's centre on screen, y from the top as touches give it.
        val centre = app.camera.project(right.worldBoundingBox.center.cpy())
        tap(centre.x, Gdx.graphics.height - centre.y)
        assertEquals(listOf(right), scene.floorManager.selection.selected.toList())
        // The ids published to the UI: the right box's.
        assertEquals(listOf(2L), scene.floorManager.snapshot.value.toArray().toList())

        // A tap on the sky above the scene picks nothing, which clears the selection.
        tap(5f, 5f)
        assertEquals(emptyList<Any>(), scene.floorManager.selection.selected.toList())
        assertEquals(listOf(-1L), scene.floorManager.snapshot.value.toArray().toList())
    }
}
