/*
 * Looks up the accessories that fit one part of a configuration, using the part's location and
 * compatibility, and returns the listing untyped.
 */
package app.configuration.export

import app.configuration.bridge.LoadOptions
import app.data.db.DataLayer
import app.text.util.function.BiFunction
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/** Compute all the compatibility matches for a given part instance. */
object CompatibilityMapper : BiFunction<Configuration, PartInstance, Any> {
    /**
     * DataLayer.instance must be set before this runs, or the `!!` throws.
     */
    override fun apply(configForAccessories: Configuration, partInstance: PartInstance): Any =
        DataLayer.instance!!.accessories().listAccessories(
            configForAccessories,
            partInstance.location(),
            partInstance.compatibility(),
            LoadOptions.NOTHING
        )

}
