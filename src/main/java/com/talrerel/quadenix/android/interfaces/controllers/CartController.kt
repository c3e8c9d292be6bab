/*
 * Contract of the cart screen's presenter. It owns the rows, totals and recaps read from the
 * database and registers cart views as SelectionListener. It takes the row buttons' events through
 * the ExpandableItem callbacks. showFragment starts the first reading, clearItems repeats it, and
 * the views are told as the rows change.
 */
package com.talrerel.quadenix.android.interfaces.controllers

import app.cart.model.CartConfigItem
import app.cart.model.CartItemModel
import app.cart.model.CartItemProject
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.interfaces.activities.callbacks.SelectionListener
import com.talrerel.quadenix.android.interfaces.items.ExpandableItem
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * The cart screen (CART_IN_ACTIVITY): the cart's rows read from the local database, their totals,
 * and what the rows' buttons ask (a quantity or variant changed, a line or a project removed, a
 * line or a project opened in 3D). Its views ([SelectionListener]) are told when the rows change.
 */
interface CartController : ExpandableItem {
    /** The rows to list, in order: per project a header, its summary, its lines, a footer. */
    val items: List<CartItemModel>

    /** The cart's formatted total and ecotax; either is null when not shown. */
    val prices: Pair<String?, String?>

    /** The lines of the cart, as the sender sends them. */
    val recaps: List<ProjectRecapView>

    /** Whether the screen has a step to go back to (then its fragment is already shown). */
    fun canGoBack(): Boolean

    /** Starts the screen shown [mode]: the rows are read. */
    fun showFragment(mode: BaseFragment.OpeningMode)

    /**
     * Views added here are told when the rows change or are being read.
     */
    fun addListener(listener: SelectionListener)

    fun removeListener(listener: SelectionListener)

    /** Drops the rows and reads them again from the database. */
    fun clearItems()

    /** Removes every line of the cart. */
    fun emptyCart()

    /**
     * The ExpandableItem callbacks as the cart's rows raise them: project events carry a
     * CartItemProject and line events a CartConfigItem, each with the row's position.
     */
    override fun onItemAdded(item: CartItemProject, position: Int)

    override fun onItemUpdated(item: CartConfigItem, position: Int)

    override fun onItemSelected(item: CartConfigItem, position: Int)

    override fun onItemDragged(item: CartConfigItem, position: Int)

    override fun onItemDeleted(item: CartConfigItem, position: Int)

    /**
     * Raised for a project row rather than for a single line, unlike the line callbacks above.
     */
    override fun onCartLineChanged(item: CartItemProject, position: Int)
}
