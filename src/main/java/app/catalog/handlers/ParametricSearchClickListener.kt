/*
 * Handles a click on the parametric search control. It validates the selection, picks the
 * dimensions and keys for the current attributes and values, and updates the selection. Only when
 * both picks are empty does it hide the keyboard and refresh.
 */
package app.catalog.handlers

import android.view.View
import app.support.ViewUtils
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricBaseFragment

class ParametricSearchClickListener(val host: CatalogParametricBaseFragment<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        // The click does nothing when navigation cannot go back.
        if (host.controller!!.state().navigation!!.canGoBack()) {
            with(host) {
                validateSelection()
                val dimensions = controller!!.parametric().parametricData().selectDimensions(*getAttributes())
                val keys = controller!!.parametric().parametricData().selectKeys(*getAttributeValues())
                updateSelection(dimensions, keys)
                if (dimensions.isEmpty() && keys.isEmpty()) {
                    // The fragment must still have an activity, or the !! throws.
                    ViewUtils.hideKeyboard(this.activity!!.currentFocus)
                    refresh()
                }
            }
        }
    }
}
