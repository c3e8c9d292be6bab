/*
 * Wraps an optional callback so a dialog always gets a non-null Callback; with a null listener,
 * closing does nothing.
 */
package app.cart.controller

import com.talrerel.quadenix.core.utils.callbacks.Callback

/**
 * What a configurator dialog with a cancel button does when the user closes it
 * (WaitingDialogShower): [listener] runs, when given. The configurator's dialog manager already
 * forgot such a message dialog when it showed it (`DialogManager.notifyOpened`).
 */
internal class DialogCancelListener(private val listener: Callback?) : Callback {

    override fun call() {
        listener?.call()
    }
}
