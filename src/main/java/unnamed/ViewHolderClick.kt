/*
 * Dispatches a tap on a cart row, by code, either to the quantity watcher or to every listener in
 * the adapter's expanded items. Each call gets the row's current item and position.
 */
package unnamed

import android.view.View
import app.cart.CartAdapter
import app.cart.ItemQuantityWatcher
import app.cart.model.CartConfigItem
import app.cart.model.CartItemProject

/**
 * The buttons of a cart row ([CartAdapter.CartViewHolder]), by [code]: 0 validates the typed
 * quantity, 1 removes the line, 2 opens the line in 3D; 3 removes the project's lines, 4 opens the
 * project in 3D. The row is read at click time, as recycled holders move between rows.
 */
class ViewHolderClick(private val code: Int, private val holder: CartAdapter.CartViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.flexibleAdapterPosition
        // When there is no item at the holder's current position, the click ends without any
        // dispatch.
        val item = holder.outer.getItem(position) ?: return
        // The listeners are iterated from a copy, so changes to expandedItems during dispatch do
        // not reach this loop.
        val listeners = holder.outer.expandedItems.toList()
        when (code) {
            0 -> {
                val edit = holder.quantityEdit ?: return
                // Leaving the field clamps the typed value; the watcher then stores it.
                edit.clearFocus()
                // An empty field stores the minimum, 1, which the focus listener puts back in it.
                val text = edit.text.ifEmpty { "1" }
                // Traced: an empty field becomes "1" and is stored, "12" is stored as it is, and
                // text that is not an integer, such as "1a", ends the click here.
                if (text.toString().toIntOrNull() == null) return
                ItemQuantityWatcher(holder).onMessage(text)
            }
            1 -> listeners.forEach { it.onItemDeleted(item.content() as CartConfigItem, position) }
            2 -> listeners.forEach { it.onItemSelected(item.content() as CartConfigItem, position) }
            3 -> listeners.forEach { it.onCartLineChanged(item.content() as CartItemProject, position) }
            4 -> listeners.forEach { it.onItemAdded(item.content() as CartItemProject, position) }
            else -> throw IllegalArgumentException("Unsupported cart button $code")
        }
    }
}
