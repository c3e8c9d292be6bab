/*
 * Builds and attaches the fragments for the two home menu panels from the controller's current
 * state. The primary binding picks one of four catalog item setups for slot 0, and the secondary
 * binding picks a bound-category catalog or a slide grid for slot 1. Each fragment that gets built
 * is handed to FragmentAdder inside the host fragment's transaction; a binding that maps to null
 * adds nothing. Both fragments get the taller menu button's height as padding.
 */
package app.home.menu

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import unnamed.FragmentAdder
import app.controllers.HomeContract.BindingType

internal class CatalogFragmentFactory(private val fragment: HomeFragment) :
    (HomeLayoutViews) -> Unit {
    override fun invoke(views: HomeLayoutViews) {
        // Taller of the two menu buttons, e.g. heights 120 and 96 give 120; before the buttons are
        // laid out their heights are 0.
        val padding = views.menuButtons.maxButtonHeight()
        // controller must be non-null here; the !! throws otherwise.
        val state = fragment.controller!!.getState()
        val leftState = state.primary
        val leftCatalog = leftState.catalog
        val leftCompany = leftState.company
        val leftCategory = leftState.category
        val rightCategory = state.secondary.category

        when (fragment.controller!!.getState().primary.binding()) {
            BindingType.CATALOGS -> {
                val catalogItem = CatalogItem(CatalogItem.DisplayMode.CATALOGS)
                CatalogFragment.newInstance(
                    padding,
                    ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY,
                    false,
                    catalogItem
                )
            }
            // Needs a non-null primary category; leftCategory!! throws when it is missing.
            BindingType.BOUND_CATEGORY -> {
                val catalogItem = CatalogItem.FACTORY.create(
                    views.context,
                    null,
                    leftCategory!!,
                    CatalogItem.EntryMode.HOME_MENU
                )
                CatalogFragment.newInstance(
                    padding,
                    ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY,
                    false,
                    catalogItem
                )
            }
            // Springboard needs a catalog and a company, while the category may be null.
            BindingType.SPRINGBOARD -> {
                val catalogItem =
                    CatalogItem(
                        CatalogItem.DisplayMode.SPRINGBOARD,
                        leftCatalog!!,
                        leftCompany!!,
                        leftCategory
                    )
                CatalogFragment.newInstance(
                    padding,
                    ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY,
                    false,
                    catalogItem
                )
            }
            BindingType.MAIN_CATEGORIES -> {
                val catalogItem =
                    CatalogItem(
                        CatalogItem.DisplayMode.DIRECT_CHILDREN,
                        leftCatalog!!,
                        leftCompany!!
                    )
                CatalogFragment.newInstance(
                    padding,
                    ScreenHost.Destination.CATALOG_IN_HOME_PRIMARY,
                    false,
                    catalogItem
                )
            }
            // These bindings yield null, so the also block below is skipped and no primary
            // fragment is added.
            BindingType.SLIDES, BindingType.INVISIBLE, null -> null
        }?.also { catalogFragment: CatalogFragment ->
            fragment.performTransaction { FragmentAdder(0, catalogFragment).invoke(it) }
        }

        // The secondary panel follows its own binding, independent of the primary one.
        when (state.secondary.binding()) {
            BindingType.BOUND_CATEGORY -> {
                val catalogItem = CatalogItem.FACTORY.create(
                    views.context,
                    null,
                    rightCategory!!,
                    CatalogItem.EntryMode.HOME_MENU
                )
                CatalogFragment.newInstance(
                    padding,
                    ScreenHost.Destination.CATALOG_IN_HOME_SECONDARY,
                    false,
                    catalogItem
                )
            }
            // The slide grid receives the padding through its arguments bundle under a string key.
            BindingType.SLIDES -> HomeSlideGridFragment().apply {
                val arguments = Bundle()
                arguments.putInt("HOME_SLIDES_PADDING_TAG", padding)
                setArguments(arguments)
            }
            // Only bound categories and slides produce a secondary fragment.
            BindingType.INVISIBLE, BindingType.SPRINGBOARD, BindingType.CATALOGS, BindingType.MAIN_CATEGORIES, null -> null
        }?.also { itemFragment: Fragment ->
            fragment.performTransaction { FragmentAdder(1, itemFragment).invoke(it) }
        }
    }
}
