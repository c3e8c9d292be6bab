/*
 * Updates the sensors for the host's current 3D mode with pauseState true; only that flag differs
 * from EditorModeReset.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.capture.flow.WhitePageController as ConfiguratorPresenter

class EditorModeRefresh(
    val controller: ConfiguratorPresenter
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(controller: ConfiguratorHost) {
        this.controller
            .updateSensors(
                newMode = controller.projectState.mode3d,
                pauseState = true
            )
    }
}
