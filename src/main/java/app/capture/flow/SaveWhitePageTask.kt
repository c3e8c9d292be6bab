package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType

/**
 * Saves the white page: estimates the camera from the pending corners (which fills the
 * controller's capture), then applies a session copy showing the saved capture with an
 * `UPDATE_CAPTURE` action.
 */
class SaveWhitePageTask(
    private val controller: WhitePageController,
    private val host: ConfiguratorHost,
) : Runnable {
    override fun run() {
        controller.estimateCameraPose()
        val next = host.projectState.currentState.copy()
        next.project.environment().setType(EnvironmentType.WHITE_PAGE)
        next.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
        host.loadSession(next)
    }
}
