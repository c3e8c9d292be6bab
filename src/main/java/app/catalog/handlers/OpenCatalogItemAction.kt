/*
 * Function object that turns a catalog item into the fragment's title through buildTitle; the
 * result is typed only as Any?.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

class OpenCatalogItemAction(private val catalogFragment: CatalogFragment) : (CatalogItem) -> Any? {
    override fun invoke(catalogItem: CatalogItem) = catalogFragment.buildTitle(catalogItem)
}
