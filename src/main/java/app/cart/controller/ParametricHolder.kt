/*
 * Keeps a catalog screen's parametric data apart from its binding. data lives as long as the
 * holder, while controller is set and cleared from outside. load therefore does nothing while no
 * screen is attached.
 */
package app.cart.controller

import app.search.panel.catalog.CatalogControllerParametric
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Holds a catalog screen's parametric values; [controller] is the screen while it is bound, whose
 * keys prefix the values saved in a bundle.
 */
class ParametricHolder : CatalogControllerParametric {
    override val data: CatalogControllerParametric.ParametricData = CatalogControllerParametric.ParametricData()

    var controller: BaseNavigation<*, *>? = null

    // For CatalogParametricDimensionsFragment.
    /**
     * Shows the item-count step of [item] on the bound screen, in the same (classic or optissime)
     * mode as its dimensions step.
     */
    override fun load(item: CatalogItem) {
        // Optissime dimensions lead to the optissime item-count step; every other mode leads to
        // the classic one.
        val mode = if (item.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME) {
            CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME
        } else {
            CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT
        }
        // The new item copies every field except the mode, so the count step opens on the same
        // catalog, configuration, label and action.
        @Suppress("UNCHECKED_CAST")
        (controller as? BaseNavigation<CatalogItem, *>)?.showItem(
            CatalogItem(
                mode, item.catalog, item.company, item.category, item.collection, item.configurationPair,
                item.label, item.parametricConfiguration, item.action
            )
        )
    }
}
