/*
 * Builds an InfoDialog whose title, message and positive label are stored in its arguments under
 * the same keys as ConfirmationDialog.
 */
package app.dialogs

import android.os.Bundle

class InfoDialog : BaseAlertDialogFragment() {
    companion object {
        fun createInfoDialog(title: String?, message: String?, positiveText: String?): InfoDialog {
            val args = Bundle()
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)
            // CancelButtonKey is set to false explicitly, while null texts are stored as null
            // values under keys that are still present.
            args.putBoolean("CancelButtonKey", false)
            val dialog = InfoDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
