/*
 * Builds a ConfirmationDialog whose settings are carried in its arguments Bundle under string
 * keys, the same keys InfoDialog uses.
 */
package app.dialogs

import android.os.Bundle

class ConfirmationDialog : BaseAlertDialogFragment() {
    companion object {
        fun create(
            destructiveMode: Boolean,
            title: String,
            message: String,
            positiveText: String,
            negativeButton: String? = null
        ): ConfirmationDialog {
            val dialog = ConfirmationDialog()
            val args = Bundle()
            args.putBoolean("DestructiveModeKey", destructiveMode)
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)
            // The negative key is written only when a label is given, so a null argument leaves
            // the key absent instead of storing null.
            negativeButton?.let { args.putString("NegativeTextKey", it) }
            dialog.arguments = args
            return dialog
        }
    }
}
