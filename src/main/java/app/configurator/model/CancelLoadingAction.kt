/*
 * Cancels loading for a group of parts: each part in the set is sent to the host's project state
 * as a CANCEL_LOADING action, with the original configuration and chooser item; an empty set does
 * nothing.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.PartAddingData
import app.project.state.ProjectController
import com.talrerel.quadenix.core.model.objects.server.BasePart

class CancelLoadingAction(
    private val host: ConfiguratorHost,
    private val parts: Set<BasePart<*>>,
    private val selection: PartAddingData
) :
    () -> Unit {
    override fun invoke() {
        parts.forEach { p ->
            host.projectState.handlePartAction(
                ProjectController.PartAction.CANCEL_LOADING, selection.originalConfig, p,
                selection.chooserItem
            )
        }
    }
}
