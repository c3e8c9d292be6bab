/*
 * Builds the themes chooser's pages for ChooserFactoryBase, which keeps the stack and builds the
 * tags.
 */
package app.navigation.chooser

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.cart.controller.BaseNavigation as NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.navigation.chooser.ChooserContent.DisplayMode
import app.search.panel.ItemList
import app.search.panel.ScreenHost.Destination
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsThemes

class ThemesFactory(
        descriptor: Int,
        items: ItemList<ChooserContent>?,
        callbacks: NavigationCallbacks<ChooserContent, *>?,
        targetedController: Destination
) : ChooserFactoryBase(descriptor, items, callbacks, targetedController) {
    override fun createFragment(item: NavigationItem): Fragment {
        // Any NavigationItem other than ChooserContent fails here with a ClassCastException.
        item as ChooserContent
        // The two section-wide modes and ITEMS_OF_CATEGORY all open the themes items page, which
        // receives the item through Chooser_Base.putNavigationItem.
        when (item.displayMode) {
            DisplayMode.ALL_ITEMS_WITH_SECTIONS,
            DisplayMode.SPRINGBOARD_ITEMS,
            DisplayMode.ITEMS_OF_CATEGORY -> {
                return ChooserItemsThemes()
                        .also {
                            it.arguments = Bundle().also { bundle ->
                                Chooser_Base.putNavigationItem(bundle, item)
                            }
                        }
            }
            else -> {
                // Every other mode throws, CATEGORIES_OF_SECTION included, so an item built from a
                // category with sub-categories has no themes page.
                throw IllegalArgumentException("Unsupported content type : " + item.displayMode)
            }
        }
    }
}
