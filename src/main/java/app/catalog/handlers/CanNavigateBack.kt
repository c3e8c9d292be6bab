/*
 * Decides whether a back press is handled inside the catalog. An activated search shown in the
 * holder is closed first; otherwise the answer comes from the navigation's canGoBack.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.ButtonsViewHolder
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

class CanNavigateBack(
    private val catalogFragment: CatalogFragment,
) : (ButtonsViewHolder, () -> Boolean) -> Boolean {
    override fun invoke(holder: ButtonsViewHolder, fallback: () -> Boolean): Boolean {
        // The search state must be a FurnitureSearch, or the cast throws ClassCastException; it is
        // only evaluated while the controller is visible.
        if (holder.searchController.visible && (catalogFragment.catalogController!!.state().search as FurnitureSearch).isActivated) {
            catalogFragment.setSearchMode(false)
            // True reports the press as handled once search mode is left.
            return true
        }
        // A missing navigation yields false.
        return catalogFragment.catalogController!!.state().navigation?.canGoBack() ?: false
    }
}
