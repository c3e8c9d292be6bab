/*
 * Completes a catalog item list and hands it to the fragment's adapter when run as an RxJava
 * action.
 */
package app.ralralix.listeners

import app.ui.recycler.item.ListItem
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.activities.fragments.CatalogListFragment
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action

class CatalogItemsUpdater(
    private val outer: CatalogListFragment,
    private val items: MutableList<Any>,
) : Action {

    override fun run() {
        // An empty list is submitted as it is. Otherwise the bottom-margin item always goes last,
        // after the fullscreen item if there is one.
        if (items.isNotEmpty()) {

            // Fullscreen mode gets an extra item sized by the controller.
            if (outer.catalogController!!.displayMode() == CatalogController.DisplayMode.FULLSCREEN)
            {
                items.add(outer.adapter!!.CatalogItem2(false, outer.itemOffset()))
            }

            // Bottom margin.
            items.add(
                outer.adapter!!.CatalogItem2(true,
                    outer.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height))
            )
        }
        // The cast is unchecked, so every element must already be a ListItem. A wrong element
        // fails later, when it is read as one.
        @Suppress("UNCHECKED_CAST")
        outer.adapter!!.submitItems(items as List<ListItem<*, *>>)
    }
}
