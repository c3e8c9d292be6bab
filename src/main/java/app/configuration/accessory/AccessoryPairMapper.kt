/*
 * Expands a loaded configuration into a stream of pairs, one for each accessory kept by the
 * builder's filterAccessories. Each pair holds the modifiable that the accessory's location
 * parentId resolves to, followed by the accessory.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AccessoryPairMapper(
        private val pipeline: AccessoryConfigurationPipeline
) : Function<Configuration, Flowable<Pair<Modifiable, Accessory>>> {
    override fun apply(configuration: Configuration): Flowable<Pair<Modifiable, Accessory>> = configuration.let {
        // Because of the !!, an accessory whose parent id resolves to no modifiable throws a
        // NullPointerException and fails the stream.
        Flowable.fromIterable(pipeline.builder.filterAccessories(it.accessories().values)
            .map { accessory -> it.modifiableForInstanceId(accessory.relationship().location().parentId, false)!!.to(accessory) })
    }
}
