/*
 * Predicate that passes an accessory only when its id appears in the ids held by the given
 * AccessoryIds.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import java.util.function.Predicate

class AccessoryContextFilter(
        private val context: AccessoryIds,
        location: AssemblyLocation
) : Predicate<Accessory> {
    override fun test(accessory: Accessory) = context.ids.contains(accessory.id())
}
