/*
 * Callbacks the cart controller uses to drive a cart view, plus a default attach handler that
 * feeds the list's attach state into the view's loading state.
 */
package com.talrerel.quadenix.android.interfaces.activities.callbacks

import app.ui.recycler.ItemAdapter
import com.talrerel.quadenix.android.interfaces.controllers.SenderController

/**
 * A view of the cart screen ([com.talrerel.quadenix.android.interfaces.controllers.CartController]):
 * told when the rows change or are being read. As the list's attach listener, the list turning
 * empty or not sets its loading state.
 */
interface SelectionListener : ItemAdapter.AttachListener {
    /** The sender screen the view sends the cart through, while attached. */
    var senderController: SenderController?

    /** The rows changed: the view lists the screen's rows again. */
    fun updateAdapter()

    /** The rows are being read. */
    fun showLoading()

    /** Whether the view waits for rows (nothing to send or empty). */
    fun setLoading(newState: Boolean)

    /**
     * Attached maps to loading true and detached to false, with no other check.
     */
    override fun onAttachChanged(isAttached: Boolean) = setLoading(isAttached)
}
