package com.talrerel.quadenix.android.interfaces.listeners

/**
 * The host of a PasswordDialog: checks the typed password, and is told the dialog's step passed
 * once it was accepted.
 */
interface PasswordDialogListener {
    /** Whether [sequence] is the expected password; false keeps the dialog open. */
    fun isPasswordValid(sequence: CharSequence?): Boolean

    /** The password was accepted for the dialog built with [key] (its process step). */
    fun onStepValidated(key: Any)
}
