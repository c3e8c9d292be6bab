/*
 * Reduces the configurator's ActionListener to one method: every onAction goes straight to
 * onInput, so implementers only need to write onInput.
 */
package com.talrerel.quadenix.core.logic.views

import app.listeners.ActionListener

/**
 * A screen that takes the user's actions the configurator leaves to it (finalizations, menus,
 * camera modes): the configurator hands them to its action listeners, and so to [onInput].
 */
interface InputView : ActionListener {
    fun onInput(input: ActionListener.Action)

    override fun onAction(action: ActionListener.Action) = onInput(action)
}
