package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Objects

/**
 * enabled is not read by this class.
 */
class ConfigurationsExportSource(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.ScriptScope,
    val enabled: Boolean
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val furnitures = script.loadFurnitures(
            target, scope
        )
            .map(FurnitureIdMapper)
        val exportMapper = ConfigurationExportMapper(this)
        Objects.requireNonNull(exportMapper, "mapper is null")
        // No limit on how many configurations are mapped at the same time.
        // Each furniture maps through the export mapper, then each result through the item mapper.
        val exported = furnitures.flatMapSingle(exportMapper, false, Int.MAX_VALUE)
            .map(ExportItemMapper(this))
        return exported.ignoreElements()
            .subscribe(ExportCompleteAction(this), ExportFailureForwarder(this))
    }
}
