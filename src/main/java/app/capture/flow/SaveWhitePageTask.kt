package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType

/**
 * Saves the white page: estimates the camera from the pending corners (which fills the
 * controller's capture). A new capture is stored with the project, which opens again on it (as
 * its twin `CaptureSaveTask` does); a saved one is shown again through a session copy with an
 * `UPDATE_CAPTURE` action.
 */
class SaveWhitePageTask(
    private val controller: WhitePageController,
    private val host: ConfiguratorHost,
) : Runnable {
    override fun run() {
        controller.estimateCameraPose()
        val capture = controller.detectedPage ?: return
        controller.pendingPoints = null
        if (capture.id() < 0) {
            AppController.projectService().applyWhitePageCapture(host.projectState.currentState, capture) { project ->
                controller.post { it.loadProject(project) }
            }
            return
        }
        val next = host.projectState.currentState.copy()
        next.project.environment().setType(EnvironmentType.WHITE_PAGE)
        next.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
        host.loadSession(next)
    }
}
