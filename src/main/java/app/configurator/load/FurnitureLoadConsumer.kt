/*
 * For each received furniture, loads the configuration with that furniture's id in
 * CLEAN_LOAD_CONFIG mode, with no parametric information, reusing the action's subscriptions and
 * error handler.
 */
package app.configurator.load

import app.project.state.ConfigurationSession.ConfigurationAction.CLEAN_LOAD_CONFIG
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureLoadConsumer(private val action: FurnitureLoadAction) :
    Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        ConfiguratorLoader.loadConfigurationById(
            action.subscriptions,
            furniture.id(),
            null, CLEAN_LOAD_CONFIG, action.onError
        )
    }
}
