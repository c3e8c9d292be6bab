/*
 * Subclasses call isFixed in their decoration hooks to skip header and footer views; a view with
 * no view holder counts as not fixed.
 */
package app.ui.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An item decoration that leaves the list's fixed view types (headers, footers, which
 * RecyclerSetup hands it on apply) undecorated.
 */
abstract class FixedTypesDecoration : RecyclerView.ItemDecoration() {
    val fixedViewTypes: MutableSet<Int> = HashSet()

    /** Whether [view] shows an item of a fixed view type. */
    protected fun isFixed(view: View, parent: RecyclerView): Boolean {
        val holder = parent.getChildViewHolder(view) ?: return false
        return holder.itemViewType in fixedViewTypes
    }
}
