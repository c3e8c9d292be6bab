/*
 * Wraps a captured Pixmap in a ScreenshotRequest and passes ShadeDetailsUpdater to the
 * controller's reload to fill it from the presenter. It returns that same request.
 */
package app.chooser.controller

import app.screenshot.ScreenshotRequest
import com.badlogic.gdx.graphics.Pixmap
import io.reactivex.rxjava3.functions.Function

class PixmapProcessor<T, R>(val controller: ScreenshotController) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val request = ScreenshotRequest(t as Pixmap)
        controller.reload(ShadeDetailsUpdater(this, request))
        return request as R
    }
}
