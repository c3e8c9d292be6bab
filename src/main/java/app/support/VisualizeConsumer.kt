/*
 * Handles the furniture emitted for the opening flow. It looks up the manager's activity and, if
 * one exists, reads the configuration for the furniture's id. openingJobs and one error handler
 * are shared across the callbacks.
 */
package app.support

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.server.Furniture
import app.configurator.load.ProjectLoader
import io.reactivex.rxjava3.functions.Consumer

class VisualizeConsumer<T : Any>(
    val subscriber: FurnitureSubscriber
) : Consumer<T> {
    override fun accept(furniture: T) {
        val manager = subscriber.mManager
        // With no activity, nothing is loaded.
        val activity = manager.activity ?: return
        val subscriptions = manager.openingJobs
        // The cast fails at runtime if T is not Furniture.
        val handler = FurnitureErrorHandler(this, furniture as Furniture)
        ProjectLoader.readConfiguration(
            furniture.id(),
            null,
            subscriptions,
            ParametricConfigurationRouter(
                activity,
                CatalogItem.CatalogItemAction.VISUALIZE,
                ConfigurationHandler(subscriptions, handler),
                { activity.finish() }
            ),
            ErrorCallback(handler)
        )
    }
}
