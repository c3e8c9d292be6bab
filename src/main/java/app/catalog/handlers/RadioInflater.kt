/*
 * Adds the radio row to the holder's grid as a weighted cell. It sets the group to the no button
 * and then attaches a RadioCheckedListener.
 */
package app.catalog.handlers

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.optimumvariance.R

class RadioInflater(val fragment: CatalogParametricDimensionsFragment, val inflater: LayoutInflater) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {

    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        // Inflated without attaching so its parsed layout params can be copied into GridLayout
        // params below.
        val root: View = inflater.inflate(R.layout.item_parametric_dimensions_radio, holder.gridLayout, false)
        with(GridLayout.LayoutParams(root.layoutParams)) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = 0
            // Only a weight is given here, so the cell spans one column and shares the leftover
            // width by weight.
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
            setGravity(Gravity.NO_GRAVITY)
            holder.gridLayout.addView(root, this)
        }
        // The default is set before the listener exists, so choosing no at build time does not
        // call addInstantRadio.
        holder.radioGroup.check(R.id.fragment_parametric_radio_no)
        holder.radioGroup.setOnCheckedChangeListener(RadioCheckedListener(this))
    }
}
