package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import io.reactivex.rxjava3.functions.Predicate

/**
 * Keeps every theme item, or, when [filterWithoutPrice], only the themes sold at a price of their
 * own.
 */
class ThemePriceFilter(val filterWithoutPrice: Boolean) : Predicate<PartChooserItem> {
    override fun test(item: PartChooserItem): Boolean =
        !filterWithoutPrice || (item.theme().useThemePrice() && item.theme().price() != null)
}
