/*
 * Builds the shades chooser's pages for ChooserFactoryBase: an items page for three modes and a
 * category page for sections.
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
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategoryShades
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsShades

class ShadesFactory(
        descriptor: Int,
        items: ItemList<ChooserContent>?,
        callbacks: NavigationCallbacks<ChooserContent, *>?,
        targetedController: Destination
) : ChooserFactoryBase(descriptor, items, callbacks, targetedController) {
    override fun createFragment(item: NavigationItem): Fragment {
        // Any NavigationItem other than ChooserContent fails here with a ClassCastException.
        item as ChooserContent
        // Four of the seven display modes are handled; CONFIGURABLE_TARGETS, TABLET and
        // SEARCH_RESULTS_TABLET throw. Every page gets the item through
        // Chooser_Base.putNavigationItem.
        when (item.displayMode) {
            DisplayMode.ALL_ITEMS_WITH_SECTIONS,
            DisplayMode.SPRINGBOARD_ITEMS -> {
                return ChooserItemsShades().also { it.arguments = Bundle().also { bundle -> Chooser_Base.putNavigationItem(bundle, item) } }
            }
            // Items of one category open the same items page as the section-wide modes, with the
            // same arguments.
            DisplayMode.ITEMS_OF_CATEGORY -> {
                return ChooserItemsShades().also { it.arguments = Bundle().also { bundle -> Chooser_Base.putNavigationItem(bundle, item) } }
            }
            // A category with sub-categories, which ChooserContent's category constructor marks
            // with this mode, opens the category page instead.
            DisplayMode.CATEGORIES_OF_SECTION -> {
                return ChooserCategoryShades()
                        .also { it.arguments = Bundle().also { bundle -> Chooser_Base.putNavigationItem(bundle, item) } }
            }
            else -> {
                throw IllegalArgumentException("Unsupported content type : " + item.displayMode)
            }
        }
    }
}
