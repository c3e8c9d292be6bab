/*
 * Sends one ConfigPOICommand to the shared CommandService's viewer, carrying the furniture, the
 * point, the on or off state and the point type. The caller's callbacks are bound through
 * CommandService.bind. The command is only queued here, so the callbacks run later, when the queue
 * processes it on the render thread.
 */
package command.loader

import app.editor.actions.ConfigPOICommand
import app.poi.controller.UiSettings
import command.MaskSaver
import engine.commands.CommandService

/**
 * The engine request that turns a furniture's configuration points on or off in the 3D view, as
 * the presenter's point-of-configuration switch (ConfigurationApplyLambda) sends it; its end comes
 * back through the callbacks given, like the other engine requests of [MaskSaver].
 */
object ModelFileLoader {

    /**
     * Selects point [poiId] (-1: none) of the furniture [furnitureId] (-1: none) with
     * configuration points [enabled], of type [poiType]. Nothing is sent while no 3D view is on
     * screen.
     */
    @JvmStatic
    fun load(
        listener: MaskSaver.ModelLoadListener?,
        errorCallback: MaskSaver.ErrorCallback?,
        furnitureId: Long,
        poiId: Long,
        enabled: Boolean,
        poiType: UiSettings?,
    ) {
        // Returns at once when no service exists, and then neither callback is ever called.
        val service = CommandService.instance ?: return
        val command = ConfigPOICommand(service.viewer)
        command.furnitureId = furnitureId
        command.poiId = poiId
        command.enabled = enabled
        command.poiType = poiType
        // Null callbacks are left unbound, so a failure then goes on to the command queue.
        CommandService.bind(command, listener, errorCallback)
        service.execute(command)
    }
}
