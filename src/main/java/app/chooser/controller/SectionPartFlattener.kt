/*
 * Maps each section with its loaded shades to the section's item id and one chooser item per
 * shade, in the given order.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the loaded sections into one (section id, shade items) pair per section, the shades
 * linked to [configuration] so that their prices and names read from it.
 */
class SectionPartFlattener(val configuration: Configuration) :
    Function<List<Pair<ChooserEntry, List<Shade>>>, Iterable<Pair<Long, List<PartChooserItem>>>> {
    override fun apply(sections: List<Pair<ChooserEntry, List<Shade>>>): Iterable<Pair<Long, List<PartChooserItem>>> =
        sections.map { (entry, shades) ->
            Pair(entry.itemId, shades.map { shade ->
                shade.linkTo(configuration)
                // Each shade is linked to the configuration before it is wrapped, and every shade
                // is kept whether priced or not, unlike in SectionDataFlattener.
                PartChooserItem(entry.itemId, shade)
            })
        }
}
