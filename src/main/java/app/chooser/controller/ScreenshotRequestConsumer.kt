/*
 * Starts a screenshot when it receives true. It moves the controller to WAITING_RESULT, then posts
 * a TakeScreenshotEvent to the engine. When internal screenshots are disabled, it instead has the
 * controller run ExternalScreenshotAction. A false value does nothing, and a non-Boolean value
 * fails the cast.
 */
package app.chooser.controller

import app.chooser.controller.ScreenshotController.ScreenshotState
import app.engine.EngineEvents
import app.engine.events.TakeScreenshotEvent
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import io.reactivex.rxjava3.functions.Consumer

class ScreenshotRequestConsumer<T>(
    val controller: ScreenshotController
) : Consumer<T> {
    override fun accept(t: T) {
        if (t as Boolean) {
            controller.setState(ScreenshotState.WAITING_RESULT)
            if (ModelConfiguration.areInternalScreenshotsEnabled) {
                val engine = EngineEvents.instance
                val event = TakeScreenshotEvent(engine.context)
                event.priority = 1
                engine.post(event)
            } else {
                controller.reload(ExternalScreenshotAction(this))
            }
        }
    }
}
