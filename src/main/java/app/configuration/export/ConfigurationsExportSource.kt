package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import p1.b.a.c.c
import java.util.Objects

/**
 * enabled is not read by this class.
 */
class ConfigurationsExportSource(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.Targets,
    val enabled: Boolean
) : Function0<c> {
    override fun invoke(): c {
        val furnitures = script.configurations(
            target, scope
        )
            .p(FurnitureIdMapper.INSTANCE)
        val exportMapper = ConfigurationExportMapper(this)
        Objects.requireNonNull(exportMapper, "mapper is null")
        // No limit on how many configurations are mapped at the same time.
        p1.b.a.f.b.b.a(Int.MAX_VALUE, "maxConcurrency")
        // Each furniture maps through the export mapper, then each result through the item mapper.
        val exported = p1.b.a.f.f.b.o(furnitures, exportMapper, false, Int.MAX_VALUE)
            .p(ExportItemMapper(this))
        return p1.b.a.f.f.b.v(exported)
            .k(ExportCompleteAction(this), ExportFailureForwarder(this))
    }
}
