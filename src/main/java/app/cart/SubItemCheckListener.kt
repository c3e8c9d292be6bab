/*
 * Handles a checkbox on a multichoice sub-item row. It records the tag selection on the parent
 * through shadeSearch, redraws the parent row and all of its sub-rows, then notifies the search
 * listener.
 */
package app.cart

import android.widget.CompoundButton
import app.cart.SearchAdapter.MultichoiceItem
import app.cart.SearchAdapter.SearchItemRow
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultipleSubItem

internal class SubItemCheckListener constructor(private val holder: SearchItemRow, private val subItem: SearchItemMultipleSubItem): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        subItem.parent().setSelected(subItem.tag(), isChecked, holder.outer.shadeSearch)
        // Refreshes the parent item and all of its sub items
        holder.outer.notifyItemRangeChanged(holder.outer.getGlobalPositionOf(MultichoiceItem(subItem.parent())), 1 + ((holder.header as MultichoiceItem).subEntries?.size ?: 0))
        holder.outer.searchListener.onSearchAction()
    }
}
