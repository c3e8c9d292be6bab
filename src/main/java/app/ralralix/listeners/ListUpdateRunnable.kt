package app.ralralix.listeners

import app.cart.FurnitureAdapter
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import app.listeners.Action

class ListUpdateRunnable(
    val parent: BookmarksFragment,
    val items: MutableList<Any>
) : Action {

    override fun run() {
        parent.adapter!!.apply {
            // The adapter is reset first so updateItems starts from an empty state rather than
            // appending to old entries.
            reset()
            // In normal mode a non-empty list gets one extra trailing entry.
            if (items.isNotEmpty() && parent.openingMode == BaseFragment.OpeningMode.NORMAL) {
                items += FurnitureAdapter.FurnitureItem(
                    this@apply,
                    false,
                    parent.controller.columnCount()
                )
            }
            updateItems(items)
        }
    }
}
