package app.dialogs

import android.os.Bundle

class ConfirmationDialog : BaseAlertDialogFragment() {
    companion object {
        /**
         * Builds the arguments that BaseAlertDialogFragment reads for title, message and buttons.
         */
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
            // The key is written only when a negative label is given, so an absent key is distinct
            // from an empty label.
            negativeButton?.let { args.putString("NegativeTextKey", it) }
            dialog.arguments = args
            return dialog
        }

        // For the splash screen's ClickHandler (activities/splashscreen/): its stop dialog.
        val factory: Factory = Factory
    }

    /** Builds the dialog from named parts: a plain (not destructive) dialog with one button. */
    object Factory {
        fun create(
            isCancelable: Boolean,
            title: String,
            description: String,
            positiveText: String
        ): ConfirmationDialog =
            create(false, title, description, positiveText).also { it.isCancelable = isCancelable }
    }
}
