/*
 * Confirms the search that is on screen. It applies the entered field values, and it refreshes the
 * child fragments when that returns true. It then reports the first non-blank simple-search text
 * to analytics and leaves search mode. While the search controller is hidden, nothing at all
 * happens.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.ButtonsViewHolder
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import app.analytics2.Analytics
import app.analytics2.AnalyticsSink
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.common.data.refresh.Refreshable

class ClearSimpleSearchAction(private val catalogFragment: CatalogFragment) : (ButtonsViewHolder) -> Unit {
    override fun invoke(holder: ButtonsViewHolder) {
        val searchController = holder.searchController
        // A hidden controller has nothing to apply, so even search mode is left as it is.
        if (!searchController.visible) {
            return
        }

        // Only a true result triggers the refresh; each child that is a BaseFragment refreshes its
        // category children, and other fragments are skipped by the safe cast.
        if (searchController.applyFieldValues()) {
            catalogFragment.childFragmentManager.fragments.forEach { (it as? BaseFragment<*>)?.refresh(Refreshable.CATEGORY_CHILDREN) }
        }

        (catalogFragment.catalogController!!.state().search as FurnitureSearch)
            .activatedFields()
            .firstOrNull { it.predefined == SearchField.SIMPLE_SEARCH && !it.textMainValue.isNullOrBlank() }
            ?.let { searchField ->
                Analytics.trackAppEvent(AnalyticsSink.AppEvent.PRODUCT_SEARCH, searchField.textMainValue)
            }

        // Leaving search mode comes last, after the values were applied and the event was tracked
        // from the activated fields.
        catalogFragment.setSearchMode(false)
    }
}
