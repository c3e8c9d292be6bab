/*
 * RxJava Action that rebuilds the bookmarks adapter from the accumulated list: it clears the
 * adapter, adds a trailing entry to a non-empty list in NORMAL opening mode, then submits the
 * list.
 */
package app.ralralix.listeners

import app.cart.FurnitureAdapter
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import io.reactivex.rxjava3.functions.Action

class ListUpdateRunnable(
    val parent: BookmarksFragment,
    val items: MutableList<Any>
) : Action {

    override fun run() {
        parent.adapter!!.apply {
            clear()
            // In normal mode a non-empty list gets one extra trailing entry.
            if (this@ListUpdateRunnable.items.isNotEmpty() && parent.openingMode == BaseFragment.OpeningMode.NORMAL) {
                // The trailing FurnitureItem holds the controller's current scroll offset and is
                // appended to the shared list itself, so each run adds one more.
                this@ListUpdateRunnable.items += FurnitureItem(
                    false,
                    parent.getController().scrollOffset()
                )
            }
            submitItems(this@ListUpdateRunnable.items as List<FurnitureAdapter.FurnitureItem>)
        }
    }
}
