/*
 * Loads a white page capture into the project: it flags a capture reload, switches to freeze white
 * page mode, and loads an edited copy of the current session.
 */
package app.capture.flow

import app.chooser.controller.ConfiguratorHost
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.WhitePageCaptures
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture

internal class WhitePageCaptureMergeAction(private val capture: WhitePageCapture) :
    (ConfiguratorHost) -> Unit {
    override fun invoke(host: ConfiguratorHost) {
        host.projectState.captureReloadRequested = true
        host.setMode(Mode3d.FREEZE_WHITE_PAGE)
        run {
            val session = host.projectState.currentState
            // Edits a copy of the session so the live one changes only through the loaded state.
            val copy = session.copy()
            val captures = WhitePageCaptures()
            copy.project.environment().whitePageCaptures().copyIn(captures)
            captures.merge(capture)
            // The copy's project is cleared before its environment type and white page capture are
            // set.
            copy.project.clear(true)
            copy.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
            copy.currentAction = ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
            copy.project.environment().whitePageCaptures().set(capture)
            // The edited copy reaches the host only through loadState.
            host.modelState.loadState(copy)
        }
    }
}
