/*
 * Shows a parametric catalog step where the user picks a door count, stored under ITEM_COUNT in
 * the controller's cursor selection. When the view is created, it sets the grid's column count
 * from the display mode. It then derives the allowed count range from the width already in the
 * selection and seeds a midpoint default if no count is set. Finally it passes one
 * ItemCountButtonCreator per count to runOnView, followed by a single ItemCountButtonUpdater. The
 * holder keeps the created buttons, and refresh hands the catalog item to the cursor callback.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import app.catalog.handlers.ItemCountButtonCreator
import app.catalog.handlers.ItemCountButtonUpdater
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals as ParametricDimension
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricItem
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
import app.search.panel.catalog.CatalogController.DisplayMode as ParametricDisplayMode
import app.showcase.BaseViewHolder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemAction as ParametricEndAction
import java.math.BigDecimal
import java.util.HashMap

class CatalogParametricItemCountFragment : CatalogParametricBaseFragment<CatalogParametricItemCountFragment.ItemCountHolder>() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_parametric_itemcount
    }

    /**
     * Does nothing: the only write to the selection in this class is the default seeded in
     * onCreateView.
     */
    override fun validateSelection() {}

    override fun getAttributeValues(): Array<ParametricKey> {
        return arrayOf(ParametricKey.ITEM_COUNT)
    }

    override fun createContentHolder(container: View): ItemCountHolder {
        return ItemCountHolder(container)
    }

    override fun getTitle(): String {
        return zzds.b0(this, R.string.doors_count)
    }

    /**
     * A null action and any action other than the three listed fall through the when to the
     * exception, so the catalog item must carry one of those three.
     */
    override fun getValidateText(): String {
        val action = catalogItem.action;
        if (action != null) {
            when (action) {
                ParametricEndAction.ADD_TO_CART -> return zzds.b0(this, R.string.add_to_cart)
                ParametricEndAction.DISPLAY_CATEGORY -> return zzds.b0(this, R.string.next)
                ParametricEndAction.VISUALIZE -> return zzds.b0(this, R.string.display_in_3d)
                else -> {
                }
            }
        }
        throw IllegalArgumentException("Unsupported parametric end action : " + catalogItem.action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the view that is returned at the end; everything below only
        // adjusts the holder and the selection.
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Define the number of columns in the grid
        val colRes: Int = when (controller!!.displayMode()) {
            ParametricDisplayMode.DRAWER -> R.integer.parametric_itemcount_columns_drawer
            ParametricDisplayMode.FULLSCREEN -> R.integer.parametric_itemcount_columns_fullscreen
            ParametricDisplayMode.VISUALIZATION -> R.integer.parametric_itemcount_columns_configurator
            else -> R.integer.parametric_itemcount_columns_fullscreen
        }
        // Each of the drawer, fullscreen and visualization modes has its own integer resource for
        // the column count, and any other mode falls back to the fullscreen value.
        runOnView { view: ItemCountHolder ->
            view.grid()
                .setColumnCount(view.resources.getInteger(colRes))
        }

        // Retrieve the minimum and maximum number of doors for this item
        val furnitureWidth: BigDecimal = controller!!.cursor.selection[ParametricDimension.WIDTH!!]!!
        // Both bounds depend on the furniture width already in the selection; the !! on that
        // lookup throws if no width has been set yet.
        val min: Int = catalogItem.parametricConfiguration!!.minimumDoorCountFor(furnitureWidth)
        val max: Int = catalogItem.parametricConfiguration!!.maximumDoorCountFor(furnitureWidth)
        // Midpoint by integer division, e.g. min 2 and max 5 give 7 / 2 = 3. It lives in the
        // companion, so it is shared by every instance and overwritten each time a view is
        // created.
        Companion.defaultDoorCount = (min + max) / 2
        // A count that is already selected is kept; the default is only written when the key is
        // absent.
        if (controller!!.cursor.selection[ParametricKey.ITEM_COUNT] == null) {
            controller!!.cursor.selection.put(
                ParametricKey.ITEM_COUNT,
                Companion.defaultDoorCount
            )
        }

        // Add one button for each possible door count
        for (i in min..max) {
            // One creator per count in the inclusive range min..max; if min exceeds max the loop
            // runs zero times and no buttons are created.
            runOnView(
                ItemCountButtonCreator(
                    this,
                    inflater,
                    i
                )
            )
        }
        // Given to runOnView only after every creator in the loop.
        runOnView(ItemCountButtonUpdater(this))
        return v
    }

    override fun updateSelection(
        displayableItems: Set<ParametricDimension>, displayableKeys: Set<ParametricKey>
    ) {
    }

    override fun refresh() {
        // Reloading is delegated to the cursor callback, passing this step's catalog item.
        controller!!.cursor.callback(catalogItem)
    }

    /**
     * Declares no BigDecimal attributes; the width is only read here, never declared by this step.
     */
    override fun getAttributes(): Array<ParametricDimension> {
        return arrayOf()
    }

    class ItemCountHolder(view: View) : CatalogParametricBaseFragment.ParametricViewHolder(view) {
        private val gridView: GridLayout by lazy {
            findView(R.id.fragment_parametric_itemcount_grid) as GridLayout
        }

        // Door count buttons, keyed by their door count
        val buttons: HashMap<Int, Button> = HashMap()

        /**
         * Empties the map so the holder keeps no references to the released buttons.
         */
        override fun release() {
            buttons.clear()
        }

        override fun saveState(bundle: Bundle?) {}

        fun grid(): GridLayout {
            return gridView
        }
    }

    companion object {
        @JvmField
        var defaultDoorCount: Int = 1
    }
}
