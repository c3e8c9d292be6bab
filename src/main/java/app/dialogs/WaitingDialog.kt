/*
 * Shows a waiting message in a dialog that can optionally offer a cancel button. newInstance
 * stores the title, message and cancelable flag in the arguments. onCreate copies the message and
 * flag into fields, and configureBuilder then picks the layout and wires the button from those
 * fields. A cancel tap reports PROCESSING_STOPPED through the interface store.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.analytics2.AppController
import app.listeners.ActionListener
import com.talrerel.quadenix.android.optimumvariance.R

class WaitingDialog : BaseAlertDialogFragment() {
    var message2: String? = null
    @JvmField var cancelable = false

    object CancelClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            AppController.getInterfaceStore().onAction(ActionListener.Action.PROCESSING_STOPPED)
        }
    }

    companion object {
        fun newInstance(title: String?, message: String?): WaitingDialog {
            // Defaults to a dialog with no cancel button that the user cannot dismiss.
            return newInstance(title, message, false)
        }

        fun newInstance(title: String?, message: String?, cancelable: Boolean): WaitingDialog {
            val dialog = WaitingDialog()
            val args = Bundle()
            args.putString("TitleKey", title)
            args.putString("WaitingMessageKey", message)
            args.putBoolean("WaitingCancelableKey", cancelable)
            dialog.arguments = args
            return dialog
        }
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val dialogView = LayoutInflater.from(activity).inflate(if (cancelable) R.layout.dialog_waiting_cancelable else R.layout.dialog_waiting, null, false)
        val messageView = dialogView.findViewById<View>(R.id.dialog_waiting_message) as TextView
        messageView.text = message2
        if (cancelable) dialogView.findViewById<View>(R.id.dialog_waiting_cancel_button).setOnClickListener(CancelClickListener)
        builder.setView(dialogView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Without arguments the fields keep their defaults: no message and not cancelable.
            message2 = arguments!!.getString("WaitingMessageKey", null)
            cancelable = arguments!!.getBoolean("WaitingCancelableKey", false)
        }
        // The same flag decides both whether back or outside touches may dismiss the dialog and
        // which layout configureBuilder inflates.
        isCancelable = cancelable
    }

}
