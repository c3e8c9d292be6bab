/*
 * Runs as a Runnable: it estimates the pose, reads the detected capture, clears the pending
 * points, then branches on the capture's id. An id below zero takes the asynchronous
 * project-service path, whose reload is posted back through the controller; any other id is
 * selected at once.
 */
package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost

/**
 * Saves the white page: estimates the camera from the pending corners (which fills the
 * controller's capture). As its twin `CaptureSaveTask` does, a new capture is stored with the
 * project, which opens again on it; a saved one is saved in place as the project's
 * (`ProjectController.selectCapture`), which shows it again.
 */
class SaveWhitePageTask(
    private val controller: WhitePageController,
    private val host: ConfiguratorHost,
) : Runnable {
    override fun run() {
        controller.estimateCameraPose()
        // With no detected page it returns before clearing pendingPoints, so the corners stay for
        // another try.
        val capture = controller.detectedPage ?: return
        controller.pendingPoints = null
        if (capture.id() < 0) {
            AppController.projectService().applyWhitePageCapture(host.projectState.currentState, capture) { project ->
                controller.post { it.loadProject(project) }
            }
            return
        }
        host.projectState.selectCapture(capture)
    }
}
