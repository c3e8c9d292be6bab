package app.cart

import app.model.cart.config.CartConfigItem

/**
 * Action that forwards a slot selection at a position to every expanded item.
 */
internal class ItemSelectionAction(
    private val state: CartConfigAdapter.ItemSelectionState,
    private val slot: CartConfigItem,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        // Each expanded item is told in turn; with none expanded nothing happens.
        state.outer.expandedItems.forEach {
            it.notifySelection(slot, position)
        }
    }

}
