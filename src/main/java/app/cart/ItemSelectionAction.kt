/*
 * Callback that, when invoked, passes its slot and position to each element of
 * state.outer.expandedItems in iteration order.
 */
package app.cart

import app.cart.model.CartConfigItem

internal class ItemSelectionAction(
    private val state: CartAdapter.CartItem,
    private val slot: CartConfigItem,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        state.outer.expandedItems.forEach {
            it.onItemSelected(slot, position)
        }
    }

}
