/*
 * Adapts a Callback to the (DialogInterface) -> Unit shape a dialog listener takes; the dialog
 * argument is ignored.
 */
package app.cart.controller

import android.content.DialogInterface
import com.talrerel.quadenix.core.utils.callbacks.Callback

/**
 * A configurator dialog's cancel listener (WaitingDialogShower): runs [listener] when the dialog
 * is cancelled.
 */
internal class DialogDismissListener(private val listener: Callback) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        listener.call()
    }
}
