package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import java.io.Serializable

/**
 * Values the user entered in the store form, by field. Kept in the saved state of the sender, so
 * it is [Serializable].
 */
class SenderFormResult : Serializable {
    private val values: LinkedHashMap<SenderFormField, String> = LinkedHashMap()

    /**
     * Stores [value] for [field], replacing an earlier value.
     */
    fun save(field: SenderFormField, value: String) {
        values[field] = value
    }

    /**
     * The value entered for [field], or null when the form did not show it.
     */
    fun stringValueOf(field: SenderFormField): String? = values[field]
}
