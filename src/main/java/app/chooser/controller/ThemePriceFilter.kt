/*
 * Decides, for each theme item, whether it stays in the themes list.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import io.reactivex.rxjava3.functions.Predicate

/**
 * Keeps the themes sold at a price of their own and, when [filterWithoutPrice], the themes without
 * one too: ChooserController passes true unless the app hides the themes without price
 * (HIDE_THEME_WITHOUT_PRICE), and always for rooms, which have no prices.
 */
class ThemePriceFilter(val filterWithoutPrice: Boolean) : Predicate<PartChooserItem> {
    /**
     * With filterWithoutPrice false, a theme passes only when it uses its own price and that price
     * is set; if either is missing, the theme is dropped.
     */
    override fun test(item: PartChooserItem): Boolean =
        filterWithoutPrice || (item.theme().useThemePrice() && item.theme().price() != null)
}
