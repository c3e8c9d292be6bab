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

/** A tap on the 3D view picks the furniture under the finger and selects it. */
@RunWith(RobolectricTestRunner::class)
class TapPickTest {

    @get:Rule
    val dir = TemporaryFolder()

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        (Gdx.app as Fragment).requireView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun aTapOnAFurnitureSelectsThatOne() {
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
        touch(MotionEvent.ACTION_DOWN, centre.x, Gdx.graphics.height - centre.y)
        touch(MotionEvent.ACTION_UP, centre.x, Gdx.graphics.height - centre.y)
        ViewerFixture.frames(2)

        assertEquals(listOf(right), scene.floorManager.selection.selected.toList())
    }
}
