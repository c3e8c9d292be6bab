/*
 * Key selector that reduces a parent/accessory pair to the accessory's id, used by the pipeline's
 * distinct step.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.server.Accessory
import io.reactivex.rxjava3.functions.Function

object AccessoryIdSelector : Function<Pair<Modifiable, Accessory>, Long> {
    override fun apply(pair: Pair<Modifiable, Accessory>): Long = pair.second.id()
}
