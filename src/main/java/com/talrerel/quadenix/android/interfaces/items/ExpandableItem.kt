package com.talrerel.quadenix.android.interfaces.items

import app.cart.model.CartConfigItem
import app.cart.model.CartItemProject

/**
 * Told what the buttons of the cart's rows ask (the cart's adapter holds these listeners as its
 * `expandedItems`).
 */
interface ExpandableItem {
    /** The project's row asks to open the project in 3D. */
    fun onItemAdded(item: CartItemProject, position: Int)

    /** The line's quantity changed (already set on its recap). */
    fun onItemUpdated(item: CartConfigItem, position: Int)

    /** The line asks to open its configuration in 3D. */
    fun onItemSelected(item: CartConfigItem, position: Int)

    /** The line's furniture variant changed (already set on its furniture). */
    fun onItemDragged(item: CartConfigItem, position: Int)

    /** The line asks to be removed from the cart. */
    fun onItemDeleted(item: CartConfigItem, position: Int)

    /** The project's row asks to remove all the project's lines from the cart. */
    fun onCartLineChanged(item: CartItemProject, position: Int)
}
