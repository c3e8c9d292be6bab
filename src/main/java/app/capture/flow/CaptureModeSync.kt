/*
 * Switches the host to the 3D mode tied to the capture the controller is editing and returns that
 * capture. When nothing is being edited, it returns null and leaves the mode alone.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

class CaptureModeSync(
        val controller: CaptureController2
) : Function1<ConfiguratorHost, BaseCapture?> {
    override fun invoke(host: ConfiguratorHost): BaseCapture? {
        val currentCapture = controller.editingCapture
        if (currentCapture != null) {
            val mode = currentCapture.associated3dMode()
            host.setMode3d(mode)
            return currentCapture
        }
        return null
    }
}
