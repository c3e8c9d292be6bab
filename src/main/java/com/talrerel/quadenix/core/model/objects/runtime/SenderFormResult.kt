/*
 * Collects the store form's entries in a map keyed by field. A later save of a field replaces the
 * earlier value, whatever its type, and stringValueOf turns a stored value back into text.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import java.io.Serializable
import java.math.BigDecimal

/**
 * Values the user entered in the store form, by field: texts, or numbers for the decimal fields.
 * Kept in the saved state of the sender, so it is [Serializable].
 */
class SenderFormResult : Serializable {
    /**
     * A LinkedHashMap keeps the fields in the order they were first saved.
     */
    private val values: LinkedHashMap<SenderFormField, Serializable> = LinkedHashMap()

    /**
     * Stores the text [value] for [field], replacing an earlier value.
     */
    fun save(field: SenderFormField, value: String) {
        values[field] = value
    }

    /**
     * Stores the number [value] for [field], replacing an earlier value.
     */
    fun save(field: SenderFormField, value: BigDecimal) {
        values[field] = value
    }

    /**
     * The value entered for [field] as text (a number in plain notation), or null when the form
     * did not show it.
     */
    fun stringValueOf(field: SenderFormField): String? = when (val value = values[field]) {
        // Example: BigDecimal("1E+3") reads as "1000" through toPlainString, where toString would
        // give "1E+3".
        null -> null
        is BigDecimal -> value.toPlainString()
        else -> value.toString()
    }
}
