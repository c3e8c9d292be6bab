package app.ralralix.listeners

import app.cart.CatalogAdapter
import app.search.panel.display.CatalogController
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.functions.Action

class CatalogItemsUpdater(
    private val owner: CatalogItemsCapture,
) : Action {

    override fun run() {
        val items = owner.items
        // An empty list gets no extra or margin items, so the adapter receives an empty list.
        if (items.isNotEmpty()) {

            // Fullscreen mode gets an extra item sized by the controller.
            if (owner.outer.catalogController!!.displayMode() == CatalogController.DisplayMode.FULLSCREEN)
            {
                // Added before the bottom margin so that the margin item always stays last.
                items.add(CatalogAdapter.CatalogItem2(owner.outer.adapter!!, false, owner.outer.controller.itemOffset()))
            }

            // Bottom margin.
            items.add(
                CatalogAdapter.CatalogItem2(owner.outer.adapter!!, true,
                    owner.outer.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height))
            )
        }
        // Always called, even for an empty list, so the adapter never keeps stale items.
        owner.outer.adapter!!.setItems(owner.items)
    }
}
