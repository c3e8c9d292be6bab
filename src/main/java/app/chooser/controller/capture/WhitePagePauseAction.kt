/*
 * Hands the white page controller the current 3D mode with the flag set to true, while
 * WhitePageResumeAction makes the same call with false.
 */
package app.chooser.controller.capture

import app.capture.flow.WhitePageController
import app.chooser.controller.ConfiguratorHost

/**
 * Stops the white page's gravity and gyroscope sampling while the 3D view reloads.
 */
class WhitePagePauseAction(private val whitePage: WhitePageController) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        whitePage.updateSensors(host.projectState.mode3d, true)
    }
}
