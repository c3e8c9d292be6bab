/*
 * Posts one step whose order matters: the project records the removal, the part leaves the items
 * being waited for, the stored configuration is updated, listeners hear of the changed
 * configuration, and setCurrentScript runs last, after all of these.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.project.state.ProjectController.PartAction
import com.talrerel.quadenix.core.model.objects.server.BasePart
import command.MaskSaver

/**
 * Told by the engine once a removed part left the 3D view: records the removal with the project,
 * stores the configuration and works out the model's loading state again, on the main thread as
 * the model's other steps.
 */
class PartRemovedCallback(
    private val action: RemovePartsAction,
    private val host: ConfiguratorHost,
    private val part: BasePart<*>,
) : MaskSaver.ModelLoadListener {

    override fun onLoaded() {
        val removing = action.callback.removing
        val model = action.callback.model
        model.post { attached ->
            val instanceId = removing.originalConfig.instanceId()
            attached.projectState.handlePartAction(PartAction.REMOVED, removing.originalConfig, part, removing.chooserItem)
            // The part is no longer waited for, so the state below no longer counts it.
            action.callback.items.remove(part)
            model.updateStorage(attached, instanceId)
            // The configuration is looked up again in the current state; if none is found, no
            // change is notified, but the script is still set.
            attached.projectState.currentState.project.getConfiguration(instanceId, true)
                ?.let { attached.projectState.notifyConfigurationChanged(it) }
            model.setCurrentScript(attached)
        }
    }
}
