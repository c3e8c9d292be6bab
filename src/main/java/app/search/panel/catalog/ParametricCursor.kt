/*
 * Moves a catalog screen through the parametric steps. callback turns a dimensions item into an
 * item-count item, and an item-count item into a cart, 3D or category action on the controller.
 * The cursor keeps no state of its own: selection reads the controller's ParametricData on each
 * access, and navigation goes through the controller's CatalogData.
 */
package app.search.panel.catalog

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemAction
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType

/**
 * The parametric steps of a catalog screen as its fragments walk them: the values entered so far
 * ([selection]) and what follows a validated step ([callback]).
 */
class ParametricCursor(private val controller: CatalogController) {

    /** The values entered in the steps, kept by the screen's parametric controller. */
    val selection: CatalogControllerParametric.ParametricData
        get() = controller.getParametricController().data

    /**
     * parametricData() and data() return the same object as selection.
     */
    fun parametricData(): CatalogControllerParametric.ParametricData = selection

    fun data(): CatalogControllerParametric.ParametricData = selection

    /**
     * Moves on from the validated step [item]: from the niche dimensions to the item count (of the
     * optissime kind when the dimensions were), from the item count to the step's action: the
     * furniture added to the cart or shown in 3D, or the category's furnitures.
     */
    fun callback(item: CatalogItem) {
        when (item.displayMode) {
            DisplayMode.PARAMETRIC_DIMENSIONS, DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> {
                // Either the step's own mode or an already chosen type selects the
                // OPTIMUM_OPTISSIME count step: a plain PARAMETRIC_DIMENSIONS item with that type
                // set still leads to PARAMETRIC_ITEM_COUNT_OPTISSIME.
                val optissime = item.displayMode == DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME ||
                    selection.parametricType == ParametricType.OPTIMUM_OPTISSIME
                // The new item copies every field but the display mode, so the count step keeps
                // the action that finish later acts on.
                navigateTo(
                    CatalogItem(
                        if (optissime) DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME else DisplayMode.PARAMETRIC_ITEM_COUNT,
                        item.catalog, item.company, item.category, item.collection, item.configurationPair,
                        item.label, item.parametricConfiguration, item.action
                    )
                )
            }
            // The count steps end the walk; any other display mode throws
            // IllegalArgumentException.
            DisplayMode.PARAMETRIC_ITEM_COUNT, DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> finish(item)
            else -> throw IllegalArgumentException("Not a parametric step : " + item.displayMode)
        }
    }

    /** [callback], under the name the dimensions step uses once its values are in. */
    fun load(item: CatalogItem) = callback(item)

    private fun finish(item: CatalogItem) {
        // No configuration, or a furniture whose action is neither of the two below, leads to the
        // category listing.
        val furniture = item.configuration?.furniture()
        // The furniture steps go through the screen as if the configuration were current, so
        // that it does not open the parametric steps again, and goes back past them afterwards.
        when {
            furniture != null && item.action == CatalogItemAction.ADD_TO_CART -> controller.addToCart(furniture, true)
            furniture != null && item.action == CatalogItemAction.VISUALIZE -> controller.visualizeFurniture(furniture, true)
            // Values entered from a category (before any furniture): its furnitures follow, the
            // steps staying in the navigation so that the values are kept.
            else -> navigateTo(CatalogItem(DisplayMode.DIRECT_CHILDREN, item.catalog, item.company, item.category, item.collection))
        }
    }

    private fun navigateTo(item: CatalogItem) {
        // With no navigation set, the step is dropped without error.
        controller.state().navigation?.navigateTo(item)
    }
}
