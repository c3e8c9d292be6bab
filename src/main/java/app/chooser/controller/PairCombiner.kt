/*
 * Pairs a chooser entry with its parts list as a ValuePair. The cast fails if either input has
 * another type.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.utils.ValuePair
import io.reactivex.rxjava3.functions.BiFunction

object PairCombiner : BiFunction<Any, Any, Any> {
    override fun apply(instance: Any, parts: Any) =
        ValuePair(instance as ChooserEntry, parts as List<*>)
}
