/*
 * Starts a load of all furnitures for the target and returns the subscription, so the caller can
 * cancel it.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import io.reactivex.rxjava3.disposables.Disposable

class AllFurnitureExportTask(val script: ScriptController, val target: ConfiguratorHost) :
    Function0<Disposable> {
    override fun invoke(): Disposable {
        val furnitureSource = script.loadFurnitures(
            target, ScriptController.ScriptScope.ALL_FURNITURES
        )
        // Emissions are queued in pendingConfigurations; completion then calls
        // loadNextConfiguration, while an error calls handleFailure instead.
        return furnitureSource.subscribe(
            ConfigurationCollector(this), CollectionErrorHandler(this), NextConfigurationAction(
                this
            )
        )
    }
}
