package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import p1.b.a.c.c

/**
 * Queues configurations of all furniture, then moves to the next item.
 */
class AllFurnitureExportTask(val script: ScriptController, val target: ConfiguratorHost) :
    Function0<c> {
    override fun invoke(): c {
        val furnitureSource = script.configurations(
            target, ScriptController.Targets.ALL_FURNITURES
        )
        // Collect each configuration, handle failure, then act on completion.
        return furnitureSource.v(
            ConfigurationCollector(this), CollectionErrorHandler(this), NextConfigurationAction(
                this
            )
        )
    }
}
