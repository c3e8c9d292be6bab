package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Opens a saved white-page [capture]: the session shows the saved capture (not the draft) and
 * the host switches to the capture's own 3D mode.
 */
class DetectionCallback(private val capture: WhitePageCapture) : (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        val next = host.projectState.currentState.copy()
        next.project.environment().setType(EnvironmentType.WHITE_PAGE)
        next.project.environment().whitePageCaptures().set(capture)
        host.loadSession(next)
        host.switchMode(capture.associated3dMode())
    }
}
