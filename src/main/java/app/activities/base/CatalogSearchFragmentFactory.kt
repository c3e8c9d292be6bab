/*
 * Builds a new catalog fragment for the drawer's search destination on each call, always starting
 * from the catalog factory's default item rather than a chosen one; the shared object holds no
 * state.
 */
package app.activities.base

import androidx.fragment.app.Fragment
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.fragments.FragmentLoader

object CatalogSearchFragmentFactory : FragmentLoader.FragmentFactory {
    override fun call(): Fragment {
        return CatalogFragment.newInstance(0, ScreenHost.Destination.CATALOG_SEARCH_IN_DRAWER, false, CatalogItem.FACTORY.defaultItem())
    }
}
