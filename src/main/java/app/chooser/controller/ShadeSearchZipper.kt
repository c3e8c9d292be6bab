/*
 * Pairs a chooser entry with its shade list in a ValuePair, casting both inputs. INSTANCE is a
 * shared stateless instance that Java code sees as a static field.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.utils.ValuePair as Tuple
import io.reactivex.rxjava3.functions.BiFunction

class ShadeSearchZipper : BiFunction<Any, Any, Any> {
    companion object {
        @JvmField
        val INSTANCE = ShadeSearchZipper()
    }

    override fun apply(chooser: Any, shades: Any): Any {
        return Tuple(chooser as ChooserEntry, shades as List<*>)
    }
}
