/*
 * Sends CANCEL_LOADING to the project state once for each part in the set, with the removal's
 * original configuration and chooser item; an empty set sends nothing.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.PartRemovingData
import app.project.state.ProjectController
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Run when a part removal leaves the load queue (done or skipped): ends the loading state of each
 * part it handled.
 */
class PartUnloadCallback(
    private val host: ConfiguratorHost,
    private val parts: Set<BasePart<*>>,
    private val removing: PartRemovingData
) : () -> Unit {
    override fun invoke() {
        parts.forEach { p ->
            host.projectState.handlePartAction(
                ProjectController.PartAction.CANCEL_LOADING, removing.originalConfig, p, removing.chooserItem
            )
        }
    }
}
