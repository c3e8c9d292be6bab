/*
 * Applies quantity input from a cart row. Each accepted text becomes the item's quantity, raised
 * to at least 1, and the updated item is passed to every expanded item. Validity changes show or
 * hide the row's quantityValidator.
 */
package app.cart

import app.cart.CartAdapter.CartItem
import app.cart.CartAdapter.CartViewHolder
import app.cart.model.CartConfigItem as CartItemConfig
import app.support.InputCallback

/**
 * Validates a quantity, and directly updates the datasource
 */
class ItemQuantityWatcher constructor(private val holder: CartViewHolder): InputCallback {
    override fun onMessage(text: CharSequence) {
        val position = holder.flexibleAdapterPosition
        val item = holder.outer.getItem(position) as CartItem?
        if (item != null) {
            with(item.content() as CartItemConfig) {
                // parseInt throws NumberFormatException on non-numeric text. Zero or negative
                // values are stored as 1: for example, "0" and "-3" both give 1.
                config.quantity = Math.max(1, Integer.parseInt(text.toString()))
                for (expandable in holder.outer.expandedItems) {
                    expandable.onItemUpdated(this, position)
                }
            }
        }
    }

    override fun onValidChanged(valid: Boolean) {
        with(holder.quantityValidator!!) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the validator's layout
            // space, so the row does not shift when the validator is hidden.
            visibility = if (valid) 0 else 4
        }
    }
}
