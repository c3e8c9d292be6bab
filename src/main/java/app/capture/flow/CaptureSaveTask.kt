/*
 * Saves the controller's pending white page capture on a background thread. It resets the host's
 * capture and estimates the camera pose. It then takes the controller's capture and clears it
 * along with the pending points, so a second run finds nothing to save.
 */
package app.capture.flow

import app.analytics2.AppController
import app.chooser.controller.ui.ConfiguratorController
import app.configurator.load.loadProject
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Saves the pending white page capture of the controller.
 */
internal class CaptureSaveTask(private val supplier: CaptureSaveSupplier) :
    Runnable {
    override fun run() {
        try {
            supplier.host.controller.resetCapture()
            WhitePageController.estimateCameraPose(supplier.controller)
            val capture = supplier.controller.capture
            if (capture != null) {
                supplier.controller.capture = null
                supplier.controller.pendingPoints = null
                // A negative id sends the capture to the accessory store, whose project callback
                // reloads with force = true; any other id is saved through the host state.
                if (capture.id() < 0) {
                    AppController.accessoryStore.saveCapture(
                        supplier.host.state.session,
                        capture
                    ) { project: Project ->
                        loadProject(
                            supplier.host.subscriptions,
                            CaptureLoadHandler,
                            project,
                            force = true
                        )
                    }
                } else {
                    supplier.host.state.save(capture)
                }
            }
        } finally {
            // The saving dialog is shown even when pose estimation or saving throws.
            supplier.host.controller.showDialog(ConfiguratorController.DialogType.SAVING)
        }
    }
}
