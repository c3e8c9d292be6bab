package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Exports every configuration of the scope to files, then finishes the script.
 */
class ConfigurationsExportTask(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.ScriptScope
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val furnitureSource = script.loadFurnitures(
            target, scope
        )
        // Collects all configurations into one list so ConfigurationExporter handles them in one
        // pass.
        val exported = furnitureSource.toList()
            .map(ConfigurationExporter(this))
        // Runs on the scheduler given to subscribeOn, then finishes the script or reports a fatal error.
        return exported.ignoreElement()
            .subscribeOn(Schedulers.computation())
            .subscribe(ExportCompletion(this), ExportTaskErrorHandler(this))
    }
}
