/*
 * On invoke, calls onItemDragged with its line and position on each expanded item of the row's
 * adapter. It loops over a snapshot, so those calls may change the collection.
 */
package app.cart

import app.cart.model.CartConfigItem

/**
 * A cart line's variant spinner: once the furniture's variant is set, the adapter's listeners
 * store the line.
 */
class VariantSelectedListener(
    private val row: CartAdapter.CartItem,
    private val item: CartConfigItem,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        row.outer.expandedItems.toList().forEach { it.onItemDragged(item, position) }
    }
}
