/*
 * Hands the white page controller the current 3D mode with the flag set to false, the counterpart
 * of WhitePagePauseAction's call with true.
 */
package app.chooser.controller.capture

import app.capture.flow.WhitePageController
import app.chooser.controller.ConfiguratorHost

/**
 * Starts the white page's gravity and gyroscope sampling again when the configurator resumes; it
 * only runs in the white page camera.
 */
class WhitePageResumeAction(private val whitePage: WhitePageController) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        whitePage.updateSensors(host.projectState.mode3d, false)
    }
}
