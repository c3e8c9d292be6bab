// Stand-in for the renderer's part of the capture editors, which no engine file holds: the white
// page outline and its taps, the mask painted and the verticality's straightened camera, each
// from the touches on the 3D view. It draws nothing and detects nothing.
package app.engine.scene.view.gdx.editor

import app.capture.ViewCapture
import app.capture.flow.Point2
import app.quadenix.room.layout.ViewerEngine
import app.services.EditorResults
import app.services.ServiceLocator
import app.text.util.model.DrawingResults
import app.ui.render.RenderController.RenderMode
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import engine.commands.CommandService
import java.io.File

/**
 * The capture editors' touches on the 3D view, by the engine's render mode: in the white page
 * editor a tap is a tap on the photo and moves the outline's nearest corner there (the outline
 * starts at the photo's frame); in the mask editor a touch paints the mask; in the verticality
 * editor a drag tilts the view, whose camera is the editor's result.
 */
class CaptureEditors(private val engine: ViewerEngine, private val camera: Camera) : InputAdapter() {
    private val outline = ArrayList<Point2>()
    private var mask: Pixmap? = null
    private val painted = ArrayList<String>()
    private var lastX = 0

    init {
        current = this
    }

    private val mode get() = engine.renderModeHolder.mode
    private val editing get() = mode == RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR || mode == RenderMode.RENDER_MODE_EDITOR ||
        mode == RenderMode.RENDER_MODE_Y_UP_EDITION

    /** The white page editor shows [page]: its outline starts at the photo's frame. */
    fun pageShown(page: Pixmap) {
        val w = page.width.toFloat()
        val h = page.height.toFloat()
        outline.clear()
        outline.addAll(listOf(Point2(0f, 0f), Point2(w, 0f), Point2(w, h), Point2(0f, h)))
        CommandService.WHITE_PAGE_PATHS.emit(outline.toTypedArray())
    }

    /** The mask editor's validation: the mask painted, as an image file and as its painted points, goes to the summary. */
    fun validateMask() {
        val image = mask?.takeIf { mode == RenderMode.RENDER_MODE_EDITOR } ?: return
        val file = File.createTempFile("mask", ".png")
        PixmapIO.writePNG(FileHandle(file), image)
        (ServiceLocator.getCartService() as EditorResults).summary.tryEmit(DrawingResults(file.path, painted.joinToString(";")))
        mask = null
        painted.clear()
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        lastX = screenX
        return editing
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        when (mode) {
            RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR -> engine.cropConfig.page?.let { page ->
                // The photo fills the view.
                val point = Point2(screenX * page.width.toFloat() / Gdx.graphics.width, screenY * page.height.toFloat() / Gdx.graphics.height)
                CommandService.WHITE_PAGE_CLICKS.emit(point)
                outline.minByOrNull { (it.x - point.x) * (it.x - point.x) + (it.y - point.y) * (it.y - point.y) }?.let {
                    it.x = point.x
                    it.y = point.y
                    CommandService.WHITE_PAGE_PATHS.emit(outline.toTypedArray())
                }
            }
            RenderMode.RENDER_MODE_EDITOR -> {
                // The mask covers the photo shown (the view without one).
                val photo = engine.textureHolder.texture
                val image = mask ?: Pixmap(photo?.width ?: Gdx.graphics.width, photo?.height ?: Gdx.graphics.height, Pixmap.Format.RGBA8888)
                    .also { mask = it }
                val x = screenX * image.width / Gdx.graphics.width
                val y = screenY * image.height / Gdx.graphics.height
                image.setColor(Color.WHITE)
                image.fillCircle(x, y, maxOf(image.width, image.height) / 20 + 1)
                painted.add("$x,$y")
            }
            else -> {}
        }
        return editing
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        if (mode != RenderMode.RENDER_MODE_Y_UP_EDITION) return editing
        // A drag across the whole view tilts it by 90 degrees around the line of sight.
        camera.up.rotate(camera.direction, (screenX - lastX) * 90f / Gdx.graphics.width)
        camera.update()
        lastX = screenX
        engine.sceneSettings.result.capture = ViewCapture().apply {
            position.set(camera.position)
            direction.set(camera.direction)
            up.set(camera.up)
        }
        return true
    }

    companion object {
        /** The editors of the 3D view made last. */
        @JvmStatic
        var current: CaptureEditors? = null
    }
}
