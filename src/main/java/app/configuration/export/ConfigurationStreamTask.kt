/*
 * Streams the furnitures for the given scope through ConfigurationRowWriter, which writes report
 * rows as a side effect. Element values are dropped, and only completion or failure is handled.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationStreamTask(
    val script: ScriptController,
    val target: ConfiguratorHost,
    val scope: ScriptController.ScriptScope
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val furnitureSource = script.loadFurnitures(
            target, scope
        )
        return furnitureSource.map(ConfigurationRowWriter(this)).ignoreElements()
            .subscribe(ExportTaskCompletion(this), ExportStreamErrorHandler(this))
    }
}
