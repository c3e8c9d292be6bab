/*
 * Adds a read-only row to the holder's grid that shows the default height in the mm unit. The
 * label comes from the height string resource. The value comes from the catalog item's parametric
 * configuration, which gives the Optissime default height when isOptissime is true and the normal
 * default otherwise. The row is laid out like the other dimension rows, as a weighted cell.
 */
package app.catalog.handlers

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView

class TextInflater(val fragment: CatalogParametricDimensionsFragment, val inflater: LayoutInflater) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        val root: View = inflater.inflate(R.layout.item_parametric_dimensions_text, holder.gridLayout, false)
        val label: TalrerelTextView = root.findViewById(R.id.item_parametric_dimensions_text_label)
        val value: TalrerelTextView = root.findViewById(R.id.item_parametric_dimensions_text_value)
        // The capacity of 50 only sizes the builder at first, and longer text still grows it.
        label.text = StringBuilder(50).also {
            it.append(zzds.J(zzds.a0(holder.context, R.string.height)))
        }
        value.text = StringBuilder(50).apply {
            // The catalog item must carry a parametric configuration, or the !! throws.
            val configuration = fragment.catalogItem.parametricConfiguration!!
            val defaultHeight = if (CatalogParametricDimensionsFragment.isOptissime(fragment)) configuration.optissimeHeightDefault else configuration.heightDefault
            // Trailing zeros are removed and plain notation is kept, so 2100.00 shows as "2100"
            // rather than "2.1E+3", and 850.50 shows as "850.5".
            append(defaultHeight.stripTrailingZeros().toPlainString())
            append(" ").append(zzds.a0(holder.context, R.string.mm))
        }
        with(GridLayout.LayoutParams(root.layoutParams)) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = 0
            // Width 0 with weight 1 gives this cell a weighted share of the row, like the input
            // cells.
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
            rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
            setGravity(Gravity.NO_GRAVITY)
            holder.gridLayout.addView(root, this)
        }
    }
}
