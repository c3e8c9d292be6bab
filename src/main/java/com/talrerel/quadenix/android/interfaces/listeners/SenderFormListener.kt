/*
 * The result is nullable in the signature, so implementations must handle a null result alongside
 * the dialog's key.
 */
package com.talrerel.quadenix.android.interfaces.listeners

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

/**
 * Told what the customer filled in the store form (StoreFormDialog) once every field is valid;
 * [key] is the dialog's key, telling which sending asked for the form.
 */
interface SenderFormListener {
    fun onFormResult(key: Any, result: SenderFormResult?)
}
