/*
 * On a load error, posts to the model a loadFurnitures call carrying the error, original instance
 * id, pending parts and chooser item, then runs the callbacks.
 */
package app.configurator.model

import app.configuration.parts.PartAddingData
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.Consumer

class ModelErrorListener<T>(
    private val model: ConfiguratorModel,
    private val host: PartAddingData,
    private val items: MutableSet<BasePart<*>>
) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        model.post { configurator ->
            model.loadFurnitures(
                configurator, throwable, host.originalConfig.instanceId(),
                items.toList(), host.chooserItem)
            // toList made a copy, so this clear leaves the passed list intact.
            items.clear()
            host.callbacks
                ?.forEach(Runnable::run)
        }
    }
}
