package app.catalog.handlers

import android.view.View
import app.support.ViewUtils

class ParametricSearchClickListener(val host: FragmentLifecycleCapture) : View.OnClickListener {

    override fun onClick(v: View) {
        // The selection is only validated and applied when the screen host can go back; otherwise
        // the click does nothing.
        if (host.outer.screenHost!!.canGoBack()) {
            with(host.outer) {
                validateSelection()
                val dimensions = controller!!.parametric().parametricData().selectDimensions(*attributes)
                val keys = controller!!.parametric().parametricData().selectKeys(*attributeValues)
                updateSelection(dimensions, keys)
                // The keyboard is hidden and the list refreshed only when the selection resolves
                // to no dimensions and no keys.
                if (dimensions.isEmpty() && keys.isEmpty()) {
                    ViewUtils.hideKeyboard(this.activity!!.currentFocus)
                    refresh()
                }
            }
        }
    }
}
