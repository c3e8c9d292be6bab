/*
 * Turns one configuration into a stream of single-accessory configurations. A fresh load request
 * is run with BuilderResetAction's settings, and each loaded configuration is split into
 * parent/accessory pairs. Pairs are deduplicated by accessory id, and each one left is mapped
 * through AccessoryConfigurationMapper against the input configuration.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AccessoryConfigurationPipeline(
        val builder: ConfigurationLoader.LoadRequest,
        val configurator: (ConfigurationLoader.LoadRequest) -> Unit
) : Function<Configuration, Flowable<Configuration>> {
    /**
     * distinct keeps only the first pair seen for each accessory id across the whole stream.
     */
    override fun apply(configurationElement: Configuration): Flowable<Configuration> =
            builder.configurationLoader.LoadRequest()
                    .load(BuilderResetAction(this))
                    .flatMap(AccessoryPairMapper(this))
                    .distinct(AccessoryIdSelector)
                    .flatMap(AccessoryConfigurationMapper(this, configurationElement))
}
