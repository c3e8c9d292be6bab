/*
 * Adds one decimal input for one parametric dimension to the holder's grid. It builds a
 * DimensionField from the inflated views, the dimension, the catalog item's parametric
 * configuration and the Optissime flag. It takes the field's hint for the input layout and passes
 * the edit and validate icons to InputFactory. It then adds the row as a weighted grid cell.
 * Finally it registers the field in holder.fieldsByKey under its dimension, where later code looks
 * inputs up.
 */
package app.catalog.handlers

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import app.showcase.InputFactory
import app.search.panel.catalog.CatalogControllerParametric
import android.view.View

class DimensionsInputInflater(val dimensionsFragment: CatalogParametricDimensionsFragment, val inflater: LayoutInflater, val dimension: CatalogControllerParametric.ParametricData.BigDecimals) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        // Inflating against gridLayout without attaching gives layout params parsed for that
        // parent, which are copied below before the view is added explicitly.
        val root: View = inflater.inflate(R.layout.item_parametric_dimensions_input, holder.gridLayout, false)
        val input: DecimalEditText = root.findViewById(R.id.item_parametric_dimensions_edittext)
        val layout: TextInputLayout = root.findViewById(R.id.item_parametric_dimensions_inputlayout)
        val editIcon: View = root.findViewById(R.id.item_parametric_dimensions_icon_edit)
        val validateIcon: View = root.findViewById(R.id.item_parametric_dimensions_icon_validate)
        // The catalog item must carry a parametric configuration here, or the !! throws.
        val configuration = dimensionsFragment.catalogItem.parametricConfiguration!!
        val field = CatalogParametricDimensionsFragment.DimensionField(root, layout, input, dimension, configuration, CatalogParametricDimensionsFragment.isOptissime(dimensionsFragment))
        layout.hint = field.hint
        InputFactory.configure(input, editIcon, validateIcon)
        with(GridLayout.LayoutParams(root.layoutParams)) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Width 0 together with the column weight of 1 makes the cell's width come from
            // sharing the leftover space by weight, not from its content.
            width = 0
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
            rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
            setGravity(Gravity.NO_GRAVITY)
            holder.gridLayout.addView(root, this)
        }
        // The entry is stored after the view is in the grid, so any field found through
        // fieldsByKey is already attached.
        holder.fieldsByKey[dimension] = field
    }
}
