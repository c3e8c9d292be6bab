/*
 * A callback run after the grid's fade-out that resizes, refills and re-shows the grid, in that
 * order.
 */
package app.search.panel

import android.view.ViewGroup
import app.support.AnimationType
import app.support.ViewAnimator

/**
 * Ends the simple/advanced toggle of a search panel: once its grid has faded out, the fields of the
 * new mode are built and the grid, free to take their height again, fades back in.
 */
internal class ShowAnimation(private val panel: SearchPanel.BaseSearchPanel<*, *>) : () -> Unit {
    override fun invoke() {
        // Wrap content lets the grid size itself to the new fields instead of keeping its previous
        // height.
        panel.gridView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        panel.populateFields()
        ViewAnimator(panel.gridView, AnimationType.ALPHA_IN).apply { reversed = true }.start()
    }
}
