package app.support

import android.view.View
import app.search.panel.SearchPanel
import app.navigation.fragments.NavigationFragmentFactory.NavigationItem

/**
 * colorInt is accepted but never read; only color reaches the span.
 */
class ItemLinkSpan(
    private val itemHandler: SearchPanel,
    private val item: NavigationItem,
    colorInt: Int,
    color: Int
): DisplayText.ColoredSpan(color) {
    override fun onClick(widget: View) {
        itemHandler.showItem(item)
    }
}
