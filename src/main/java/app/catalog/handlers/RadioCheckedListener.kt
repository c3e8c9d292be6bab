/*
 * Calls addInstantRadio with an animated mode each time the radio selection changes. It passes
 * true only when the checked button is the yes button.
 */
package app.catalog.handlers

import android.widget.RadioGroup
import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.optimumvariance.R

class RadioCheckedListener(val owner: RadioInflater) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        CatalogParametricDimensionsFragment.addInstantRadio(owner.fragment, checkedId == R.id.fragment_parametric_radio_yes, AnimationMode.ANIMATE)
    }
}
