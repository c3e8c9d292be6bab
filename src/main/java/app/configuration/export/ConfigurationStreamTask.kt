package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import p1.b.a.c.c

/**
 * Writes one report row per configuration of the scope into the report stream.
 */
class ConfigurationStreamTask(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.Targets
) : Function0<c> {
    override fun invoke(): c {
        val furnitureSource = script.configurations(
            target, scope
        )
        // Ends the script when the row stream completes, or treats a failure as fatal.
        return p1.b.a.f.f.b.v(furnitureSource.p(ConfigurationRowWriter(this)))
            .k(ExportTaskCompletion(this), ExportStreamErrorHandler(this))
    }
}
