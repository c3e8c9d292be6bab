/*
 * Shows a dialog with one password field and checks the typed text through a host listener when
 * the user confirms. configureBuilder inflates the layout and keeps the field in passwordInput,
 * and canConfirm asks the listener whether that text is valid. newInstance packs the title,
 * message, button text and a key into the arguments. The listener must be assigned from outside
 * before confirming, and clearListeners drops it again.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.interfaces.listeners.PasswordDialogListener as FragmentHost
import com.talrerel.quadenix.android.optimumvariance.R
import java.io.Serializable

class PasswordDialog : BaseAlertDialogFragment() {
    var listener: FragmentHost? = null
    var passwordInput: EditText? = null

    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_password, null, false)
        passwordInput = dialogView.findViewById<View>(R.id.fragment_password_dialog_input) as EditText
        builder.setView(dialogView)
    }

    override fun canConfirm(): Boolean {
        val currentListener = listener
        // With no listener set, the check counts as failed, so the error is shown and false is
        // returned.
        if (currentListener != null && currentListener.isPasswordValid(passwordInput?.text)) {
            passwordInput?.error = null
            listener?.onStepValidated(dialogKey!!)
            return true
        } else {
            passwordInput?.error = getString(R.string.sentence_fail_login)
            return false
        }
    }

    companion object {
        fun newInstance(title: String, message: String, positiveText: String?, key: Serializable): PasswordDialog {
            return PasswordDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("DialogKey", key)
                    putBoolean("DestructiveModeKey", false)
                    putString("TitleKey", title)
                    putString("MessageKey", message)
                    putString("PositiveTextKey", positiveText)
                }
            }
        }
    }
}
