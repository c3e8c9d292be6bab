/*
 * Works the same as FurnitureLoadConsumer: each received furniture's id is loaded through
 * ConfiguratorLoader.loadConfigurationById in CLEAN_LOAD_CONFIG mode, with no parametric
 * information, using the target's subscriptions and onError.
 */
package app.configurator.load

import app.project.state.ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG
import app.configurator.load.FurnitureLoadAction as FurnitureLoadAction2
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureSelectConsumer(private val target: FurnitureLoadAction2) :
    Consumer<Furniture> {
    override fun accept(it: Furniture) {
        ConfiguratorLoader.loadConfigurationById(
            target.subscriptions,
            it.id(),
            null, CLEAN_LOAD_CONFIG, target.onError
        )
    }
}
