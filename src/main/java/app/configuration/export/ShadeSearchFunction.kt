/*
 * Searches shades for a configuration and part instance through the data layer's shade repository.
 * The search starts from an empty output, with null as the fourth argument and
 * LoadOptions.NOTHING, and returns the result untyped.
 */
package app.configuration.export

import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import app.text.util.function.BiFunction
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

internal object ShadeSearchFunction : BiFunction<Configuration, PartInstance, Any> {
    override fun apply(
        configuration: Configuration,
        instance: PartInstance,
    ): Any {
        // The !! throws if the data layer instance is not set.
        val partRepository = DataLayer.instance!!.shades()
        val output = ShadeSearch.ShadeSearchOutput.empty()
        return partRepository.search(configuration, output, instance, null, LoadOptions.NOTHING)
    }
}
