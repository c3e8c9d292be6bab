/*
 * Wraps a whole list of theme items into a single section pair.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import io.reactivex.rxjava3.functions.Function

/**
 * Puts the theme items into the single themes section, whose id is 0 (see
 * ChooserController.observeConfigurations).
 */
object ThemeListMapper : Function<List<PartChooserItem>, Pair<Long, List<PartChooserItem>>> {
    /**
     * The id is always 0, whatever the items are, and an empty list still yields a section.
     */
    override fun apply(items: List<PartChooserItem>): Pair<Long, List<PartChooserItem>> = Pair(0L, items)
}
