/*
 * Fills a ScreenshotRequest from the presenter. It always copies the controller's pending state,
 * which must not be null. Automatic states also get the first basic configuration and the scene
 * toolbox. maxLength receives the active room's label and roomReference its layout reference; both
 * are null without an active room.
 */
package app.chooser.controller

import app.screenshot.ScreenshotRequest

class ShadeDetailsUpdater(
    val owner: PixmapProcessor<*, *>,
    val state: ScreenshotRequest
) : (ConfiguratorPresenter) -> Unit {
    override fun invoke(p1: ConfiguratorPresenter) {
        val pending = owner.controller.state!!
        state.state = pending
        if (pending.state.isAutomatic) {
            state.config = p1.controller.configurations.model.basicConfigurations().iterator().next()
            state.toolbox = p1.scene.toolbox
        }
        state.maxLength =
            if (p1.scene.isRoomActive()) p1.scene.room?.let { optional -> optional.info().label } else null
        state.sceneState = p1.scene.exportState()
        state.roomReference =
            if (p1.scene.isRoomActive()) p1.scene.room?.let { optional -> optional.layout.reference } else null
    }
}
