/*
 * Maps the value type of a product sheet field to and from server text. safeFromValue matches
 * exactly, so "numeric" gives NUMERIC, while "Numeric" or null throws IllegalArgumentException.
 */
package com.talrerel.quadenix.core.model.enums.fields

/** Type of a product sheet field's value. */
enum class FieldType(private val value: String) {
    NUMERIC("numeric"),
    TEXT("text");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    companion object {
        /** The field type sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): FieldType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown field type : $value")
    }
}
