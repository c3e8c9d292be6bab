/*
 * Builds a new catalog fragment for the drawer catalog destination on each call, always showing
 * the item given at construction, so one factory instance reopens the same catalog item every
 * time.
 */
package app.activities.base

import androidx.fragment.app.Fragment
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.fragments.FragmentLoader

class CatalogInDrawerFragmentFactory(private val item: CatalogItem) : FragmentLoader.FragmentFactory {
    override fun call(): Fragment {
        return CatalogFragment.newInstance(0, ScreenHost.Destination.CATALOG_IN_DRAWER, false, item)
    }
}
