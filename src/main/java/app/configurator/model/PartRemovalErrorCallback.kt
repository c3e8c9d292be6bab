/*
 * Reads the removal data and the model through the action's callback when the engine reports the
 * error. It then posts one step that reports the failure for this single part and only afterwards
 * removes the part from the items being waited for.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.server.BasePart
import command.MaskSaver

/**
 * Told by the engine when a part could not be removed from the 3D view: the model reports the
 * failed unload (silently when the removal asked so) and stops waiting for the part.
 */
class PartRemovalErrorCallback(
    private val action: RemovePartsAction,
    private val host: ConfiguratorHost,
    private val part: BasePart<*>,
) : MaskSaver.ErrorCallback {

    override fun onError(e: Exception) {
        val removing = action.callback.removing
        val model = action.callback.model
        model.post { attached ->
            model.onPartUnloadFailed(
                attached, e, removing.originalConfig.instanceId(), listOf(part), removing.chooserItem, removing.silent,
            )
            action.callback.items.remove(part)
        }
    }
}
