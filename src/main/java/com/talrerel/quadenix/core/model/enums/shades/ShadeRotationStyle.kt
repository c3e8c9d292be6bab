/*
 * Maps whether a part's shade rotation can be switched by the user to and from server text, with
 * the same two values as the opacity style. fromValue only narrows its argument to non-null before
 * calling safeFromValue. Both match exactly, so "deactivated" gives DEACTIVATED, while
 * "Deactivated" or null throws IllegalArgumentException.
 */
package com.talrerel.quadenix.core.model.enums.shades

/** Whether a part's shade rotation can be switched by the user. */
enum class ShadeRotationStyle(private val value: String) {
    DEACTIVATED("deactivated"),
    ACTIVABLE("activable");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    companion object {
        /** The style stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): ShadeRotationStyle = safeFromValue(value)

        /** The style sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): ShadeRotationStyle =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown shade rotation style : $value")
    }
}
