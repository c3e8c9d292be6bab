package com.talrerel.quadenix.android.interfaces.controllers

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import app.project.actions.ProjectSendMode

/**
 * The sender screen (SENDER_IN_ACTIVITY): sends the cart's lines (mail, quote form, web cart,
 * store form, connectors, as the app's sender version says), showing its dialogs and web pages in
 * the container its view gives it.
 */
interface SenderController {
    /** Sends [recaps]; [onSuccess] or [onError] is called once the sending ends. */
    fun sendCart(recaps: List<ProjectRecapView>?, onError: () -> Unit, onSuccess: () -> Unit)

    /** The products being sent, as JSON for the web cart's page; null before a sending starts. */
    fun cartAnalyticsJson(): String?

    /** Binds the screen to its view: shown [openingMode], its pages added to [layoutId]. */
    fun setUp(openingMode: BaseFragment.OpeningMode, layoutId: Int)

    /** The view's container for the sender's pages ([setUp] under the name the views call). */
    fun replaceFragment(openingMode: BaseFragment.OpeningMode, layoutId: Int) = setUp(openingMode, layoutId)

    // For the sender (app.cart.ui.quote.SenderController) and its direct sends.
    /** A store form filled ahead of time: the sending then uses it and shows no form; null drops it. */
    fun setFormResult(item: SenderFormResult?)

    /** Sends [items] the way [senderVersion] says, not the app's; the cart is not offered to be emptied. */
    fun sendDirect(items: List<ProjectRecapView>, senderVersion: ProjectSendMode, onError: () -> Unit, onSuccess: () -> Unit)

    // For ToolRecap.
    /** Starts the sender's form over: [form] is used as filled; with null, the form is asked when needed. */
    fun showSenderForm(form: SenderFormResult?) {
        setFormResult(form)
    }
}
