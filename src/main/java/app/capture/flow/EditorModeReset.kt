/*
 * Updates the sensors for the host's current 3D mode with pauseState false, as EditorModeEnter
 * does at its end.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.capture.flow.WhitePageController as ConfiguratorPresenter

class EditorModeReset(
    val controller: ConfiguratorPresenter
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(controller: ConfiguratorHost) {
        this.controller
            .updateSensors(
                newMode = controller.projectState.mode3d,
                pauseState = false
            )
    }
}
