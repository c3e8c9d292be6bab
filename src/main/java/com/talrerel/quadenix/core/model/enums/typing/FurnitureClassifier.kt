/*
 * Reads a furniture's classifier, which has only NONE and exposes its text as a public property.
 * fromValue and safeFromValue are the same lookup and cannot throw: an exact match returns its
 * constant, and null or unknown text returns NONE, so with one constant every input yields NONE.
 */
package com.talrerel.quadenix.core.model.enums.typing

/** A furniture's classifier, which the server may send to type it; NONE when it sends nothing. */
enum class FurnitureClassifier(
    /** The value stored in the cache and sent by the server. */
    val serverValue: String,
) {
    NONE("none");

    companion object {
        /** The classifier stored as [value]; NONE when it is missing or not known. */
        @JvmStatic
        fun fromValue(value: String?): FurnitureClassifier = safeFromValue(value)

        /** The classifier sent as [value]; NONE when it is missing or not known. */
        @JvmStatic
        fun safeFromValue(value: String?): FurnitureClassifier =
            values().firstOrNull { it.serverValue == value } ?: NONE
    }
}
