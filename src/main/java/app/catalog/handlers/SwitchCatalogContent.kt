/*
 * Shows the current tab's content in a multi-catalog fragment. It builds a CatalogFragment for the
 * catalog, bookmarks or collection tab. It runs ReplaceCatalogFragment in a fragment transaction
 * and sets each tab button's activated state. The replacer receives this object and reads
 * multiFragment and animated from it.
 */
package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.quadenix.android.optimumvariance.R
import app.cart.controller.MultiCatalogController
import app.search.panel.ScreenHost
import app.search.panel.catalog.CatalogTab

class SwitchCatalogContent(
    val multiFragment: MultiCatalogFragment,
    val animated: Boolean,
) : (MultiCatalogButtonsHolder, MultiCatalogController) -> Unit {
    override fun invoke(
        holder: MultiCatalogButtonsHolder,
        controller: MultiCatalogController,
    ) {
        val fragment: CatalogFragment? = when (controller.currentTab()) {
            CatalogTab.CATALOG -> {
                // The datasheet multi-catalog target maps to the catalog datasheet destination;
                // every other target uses the plain catalog destination.
                val host = when (multiFragment.getTargetedController()) {
                    ScreenHost.Destination.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION -> ScreenHost.Destination.CATALOG_DATASHEET_IN_VISUALIZATION
                    else -> ScreenHost.Destination.CATALOG_IN_VISUALIZATION
                }
                // Data loads when tabs were hidden or the reset-on-open flag is false, and
                // reloadState is its inverse. With tabs visible and the flag true, loadData is
                // false and reloadState is true.
                val loadData = !multiFragment.tabsVisible ||
                        !holder.resources.getBoolean(R.bool.configurator_catalog_reset_catalog_tab_on_open)
                // Cleared after being read, so the next catalog switch sees tabs as hidden and
                // gets reloadState false.
                multiFragment.tabsVisible = false
                CatalogFragment.newInstance(
                    padding = 0,
                    destination = host,
                    reloadState = !loadData,
                    firstItem = controller.catalogItem()!!,
                )
            }
            // Bookmarks never reload state, and bookmarksItem must be non-null here.
            CatalogTab.BOOKMARKS -> CatalogFragment.newInstance(
                padding = 0,
                destination = ScreenHost.Destination.BOOKMARKS_IN_VISUALIZATION,
                reloadState = false,
                firstItem = controller.bookmarksItem()!!,
            )
            // Collection always reloads state; only the two multi-catalog targets listed are
            // accepted, and any other target throws IllegalArgumentException.
            CatalogTab.COLLECTION -> CatalogFragment.newInstance(
                padding = 0,
                destination = when (multiFragment.getTargetedController()) {
                    ScreenHost.Destination.MULTI_CATALOG_IN_VISUALIZATION -> ScreenHost.Destination.COLLECTION_IN_VISUALIZATION
                    ScreenHost.Destination.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION -> ScreenHost.Destination.CATALOG_REPLACEMENT_IN_VISUALIZATION
                    else -> throw IllegalArgumentException("Unsupported controller ${multiFragment.getTargetedController()}")
                },
                reloadState = true,
                firstItem = controller.collectionItem()!!,
            )
            // With no current tab the fragment stays null, which the replacer turns into removing
            // the container's content.
            null -> null
        }
        // Passing this lets the replacer read animated and multiFragment.
        multiFragment.performTransaction(
            ReplaceCatalogFragment(fragment, this, holder, controller),
        )
        for ((tab, button) in holder.buttons) {
            // A button is activated only if its tab is the current one, so a null current tab
            // deactivates them all.
            button.isActivated = tab == controller.currentTab()
        }
    }
}
