/*
 * Takes each item emitted by the configuration load stream and queues it in the presenter's
 * pendingConfigurations.
 */
package app.configuration.export

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Consumer

class ConfigurationCollector2(
    val parent: ConfigurationsLoadTask,
) : Consumer<Any> {
    override fun accept(
        configurationObject: Any,

        ) {
        // An item that is not a Configuration fails here with a ClassCastException.
        val configuration = configurationObject as Configuration
        // Store
        parent.presenter.pendingConfigurations.add(configuration)
    }
}
