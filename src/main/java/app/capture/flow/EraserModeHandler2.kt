/*
 * Attaches the CaptureHelper owner to the host only when the host's 3D mode is ERASER; in every
 * other mode it does nothing.
 */
package app.capture.flow

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.chooser.controller.ConfiguratorHost
import app.capture.flow.CaptureHelper as EraserCaptureHelper

class EraserModeHandler(
    val owner: EraserCaptureHelper
) : Function1<ConfiguratorHost, Unit> {
    override fun invoke(controller: ConfiguratorHost) {
        val mode3d = controller.projectState.mode3d
        if (mode3d == Mode3d.ERASER) {
            owner.attach(controller)
        }
    }
}
