/*
 * Reports, through a callback, the first fully visible item position of a recycler chosen from a
 * view holder.
 */
package app.ui.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseViewHolder

/**
 * Passes [LinearLayoutManager.findFirstCompletelyVisibleItemPosition] of the selected recycler to the callback.
 */
class FirstVisibleItemListener(
    private val recyclerSelector: (BaseViewHolder) -> RecyclerView,
    private val positionCallback: (Int) -> Unit
) : (BaseViewHolder) -> Unit {

    /**
     * The cast throws ClassCastException unless the recycler's layout manager is a
     * LinearLayoutManager.
     */
    override fun invoke(holder: BaseViewHolder) {
        (recyclerSelector(holder).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition().also {
            // RecyclerView.NO_POSITION (-1) is passed on unchanged when no item is fully visible.
            positionCallback(it)
        }
    }
}
