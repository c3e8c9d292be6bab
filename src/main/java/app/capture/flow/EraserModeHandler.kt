/*
 * Forwards a configurator host to the capture session's eraser handling, acting only while the
 * host's 3D mode is eraser.
 */
package app.capture.flow

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.chooser.controller.ConfiguratorHost

internal class EraserModeHandler(
    private val captureSession: CaptureSessionBase,
) : (ConfiguratorHost) -> Unit {

    override fun invoke(host: ConfiguratorHost) {
        // Enum constants are singletons, so identity matches equality; any other mode returns
        // without touching the session.
        if (host.state.mode3d !== Mode3d.ERASER) return
        captureSession.handleEraser(host)
    }
}
