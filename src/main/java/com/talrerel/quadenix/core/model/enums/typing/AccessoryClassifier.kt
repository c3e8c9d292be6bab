/*
 * Reads an accessory's classifier, which has only NONE.
 */
package com.talrerel.quadenix.core.model.enums.typing

/** An accessory's classifier, which the server may send to type it; NONE when it sends nothing. */
enum class AccessoryClassifier(private val value: String) {
    NONE("none");

    /**
     * The two lookups differ. fromValue cannot throw and falls back to NONE. toCleanValue trims
     * the text first and returns null for unknown text, so " none " gives "none" and "chair" gives
     * null.
     */
    companion object {
        /** The classifier stored as [value]; NONE when it is missing or not known. */
        @JvmStatic
        fun fromValue(value: String?): AccessoryClassifier =
            values().firstOrNull { it.value == value } ?: NONE

        /** The value to store for the server's [value]: the known value, or null. */
        @JvmStatic
        fun toCleanValue(value: String?): String? =
            values().firstOrNull { it.value == value?.trim() }?.value
    }
}
