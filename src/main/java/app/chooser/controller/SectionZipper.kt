/*
 * Joins one chooser entry with the shade list loaded for it, so that zipping the entries with
 * their lists keeps the two in step.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Pairs a section with the shades loaded for it. It holds no state, so one object is enough.
 */
object SectionZipper : BiFunction<ChooserEntry, List<Shade>, Pair<ChooserEntry, List<Shade>>> {
    override fun apply(entry: ChooserEntry, shades: List<Shade>): Pair<ChooserEntry, List<Shade>> = Pair(entry, shades)
}
