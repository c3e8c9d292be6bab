/*
 * Wires a check-change listener onto a search row's switch each time run is called. On each toggle
 * it reads the row's current item, and for a BASIC search item it stores the selection, adds or
 * removes the item's tag on shadeSearch, and notifies the search listener. switchView must already
 * be set, or the `!!` throws.
 */
package app.cart

import app.cart.SearchAdapter.SearchViewHolder
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic

internal class BasicItemCheckBinder constructor(private val holder: SearchViewHolder): Runnable {
    override fun run() {
        holder.switchView!!.setOnCheckedChangeListener { buttonView, isChecked ->
            val item = (holder.outer.getItem(holder.flexibleAdapterPosition)!! as ListItem<*, *>).content() as SearchItem?
            if (item != null && item.type() == SearchItem.SearchItemType.BASIC) {
                with(item as SearchItemBasic) {
                    setSelected(isChecked)
                    when(isChecked) {
                        true -> holder.outer.shadeSearch!!.addTag(position, tag().id())
                        else -> holder.outer.shadeSearch!!.removeTag(position, tag().id())
                    }
                    // This runs only after the tag set has changed, so the search listener sees
                    // the updated tags.
                    holder.outer.searchListener.onSearchAction()
                }
            }
        }
    }
}
