/*
 * A clickable span in the given color that asks the SearchPanel to show its bound item when
 * tapped.
 */
package app.support

import android.view.View
import app.search.panel.SearchPanel
import app.navigation.NavigationFragmentFactory.NavigationItem

class ItemLinkSpan<ITEM : NavigationItem>(
    private val itemHandler: SearchPanel<ITEM, *>,
    private val item: ITEM,
    colorInt: Int,
    color: Int
): DisplayText.ColoredSpan(color) {
    override fun onClick(widget: View) {
        itemHandler.showItem(item)
    }
}
