package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import p1.b.a.c.c

/**
 * Exports every configuration of the scope to files, then finishes the script.
 */
class ConfigurationsExportTask(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.Targets
) : Function0<c> {
    override fun invoke(): c {
        val furnitureSource = script.configurations(
            target, scope
        )
        // Collects all configurations into one list so ConfigurationExporter handles them in one
        // pass.
        val exported = p1.b.a.f.f.b.r0(furnitureSource)
            .j(ConfigurationExporter(this))
        // Runs on the scheduler given to m, then finishes the script or reports a fatal error.
        return p1.b.a.f.f.a.f(exported)
            .m(p1.b.a.j.a.a_4)
            .k(ExportCompletion(this), ExportTaskErrorHandler(this))
    }
}
