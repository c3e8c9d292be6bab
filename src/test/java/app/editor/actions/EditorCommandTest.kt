/*
 * Starts the 3D viewer fixture, sends editor commands through the shared CommandService and steps
 * frames by hand to see when the commands take effect. The first test checks that a field-of-view
 * command waits for the next frame and lands on the undo stack, and that the editor result reaches
 * subscribers only on the following frame. The second test checks that a failing command reaches
 * its error callback and leaves the queue empty.
 */
package app.editor.actions

import app.animation.tween.CameraInputController
import app.capture.ViewCapture
import app.engine.start.ViewerFixture
import app.subject.Observer
import engine.commands.CommandService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Editor commands sent through [CommandService] as the UI sends them, run by the 3D view's frames. */
@RunWith(RobolectricTestRunner::class)
class EditorCommandTest {

    @After
    fun stop() {
        ViewerFixture.stop()
        // FOV_DIVISOR is global state, so it is put back to 2 and the next test starts from the
        // same value.
        CameraInputController.FOV_DIVISOR = 2
    }

    @Test
    fun aQueuedCommandTakesEffectAtTheNextFrameAndTheEditorResultComesBack() {
        ViewerFixture.start()
        val service = CommandService.instance
        val camera = service.viewer.sceneHolder.camera
        val fov = camera.fieldOfView
        val command = SetFovFactorCommand(service.viewer).apply { fovFactor = 4 }
        service.execute(command)
        // execute only queues the command, so before any frame the camera keeps its old field of
        // view.
        assertEquals(fov, camera.fieldOfView, 0f)
        ViewerFixture.frames(1)
        // The portrait screen is read as 16:9 wide: tan(fov / 2) = 1 / (16/9 * 4) = 9/64.
        assertEquals(Math.toDegrees(2 * Math.atan(9.0 / 64)).toFloat(), camera.fieldOfView, 1e-3f)
        assertSame(command, service.queue.undoStack.peek())

        val results = mutableListOf<ViewCapture>()
        CommandService.upEditorResult().subscribe(object : Observer<ViewCapture> {
            override fun onNext(value: ViewCapture) { results.add(value) }
            override fun onComplete() {}
        })
        val stored = ViewCapture()
        service.viewer.sceneSettings.result.capture = stored
        service.execute(GetEditorResultCommand(service.viewer))
        assertTrue(results.isEmpty())
        ViewerFixture.frames(1)
        assertEquals(1, results.size)
        assertNotSame(stored, results[0])
    }

    @Test
    fun aFailingCommandGoesToItsErrorCallbackNotItsListener() {
        ViewerFixture.start()
        val service = CommandService.instance
        var loaded = false
        var error: Exception? = null
        // A pose capture needs the AR following mode, which the plain 3D view is not in.
        val command = CapturePoseCommand(service.viewer)
        // bind attaches the load and error callbacks to the command before it is executed.
        CommandService.bind(command, { loaded = true }, { error = it })
        service.execute(command)
        ViewerFixture.frames(1)
        assertEquals("Not in AR Following mode", error!!.message)
        assertFalse(loaded)
        assertTrue(service.queue.commands.isEmpty())
    }
}
