/*
 * Maps whether a part's shade opacity can be switched by the user to and from server text.
 */
package com.talrerel.quadenix.core.model.enums.shades

/** Whether a part's shade opacity can be switched by the user. */
enum class ShadeOpacityStyle(private val value: String) {
    DEACTIVATED("deactivated"),
    ACTIVABLE("activable");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * fromValue just passes non-null text to safeFromValue, so both throw IllegalArgumentException
     * on unknown input. For example, "activable" gives ACTIVABLE, while "activatable" or null
     * throws.
     */
    companion object {
        /** The style stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): ShadeOpacityStyle = safeFromValue(value)

        /** The style sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): ShadeOpacityStyle =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown shade opacity style : $value")
    }
}
