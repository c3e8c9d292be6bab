/*
 * Maps each section with its shades to the section's item id and its chooser items, keeping the
 * order of the sections.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the priced sections into one (section id, shade items) pair per section: the shades with a
 * price, and those without one when [filterWithoutPrice] (as [ThemePriceFilter] for themes).
 */
class SectionDataFlattener(val owner: ChooserController, val filterWithoutPrice: Boolean) :
    Function<List<Pair<ChooserEntry, List<Shade>>>, Iterable<Pair<Long, List<PartChooserItem>>>> {
    /**
     * With filterWithoutPrice false, section 12 with shades A (price 5) and B (no price) gives
     * (12, [A]); with true, it gives (12, [A, B]). A section left with no shades still yields a
     * pair.
     */
    override fun apply(sections: List<Pair<ChooserEntry, List<Shade>>>): Iterable<Pair<Long, List<PartChooserItem>>> =
        sections.map { (entry, shades) ->
            Pair(entry.itemId, shades
                .filter { filterWithoutPrice || it.price() != null }
                .map { PartChooserItem(entry.itemId, it) })
        }
}
