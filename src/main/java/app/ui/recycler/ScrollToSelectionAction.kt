/*
 * Scrolls a holder's recycler to a fixed position. This happens only while the position lies
 * within the adapter's items and a ValueProvider built from the fragment's view state returns
 * true.
 */
package app.ui.recycler

import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseViewHolder
import app.support.ScrollRunnable
import app.support.ValueProvider
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/**
 * Finds the desired recycler and posts a [ScrollRunnable] for the given position.
 */
class ScrollToSelectionAction(
    private val position: Int,
    private val fragment: BaseFragment<*>,
    private val adapter: ItemAdapter<*>,
    private val recyclerProvider: (BaseViewHolder) -> RecyclerView
) : (BaseViewHolder) -> Unit {

    override fun invoke(holder: BaseViewHolder) {
        // Positions at or past the item count are ignored. For example, position 5 with 5 items
        // does nothing.
        if (position < adapter.items.size) {
            val viewState = fragment.viewState
            val recycler = recyclerProvider(holder)
            val condition = ValueProvider(viewState)
            // The condition is checked now and is also handed to ScrollRunnable along with the
            // recycler and position.
            if (condition()) {
                // Posting runs the scroll later on the recycler's UI thread, not inside this call.
                recycler.post(ScrollRunnable(condition, false, recycler, position, null))
            }
        }
    }
}
