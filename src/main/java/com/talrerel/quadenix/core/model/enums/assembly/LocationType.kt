/*
 * Maps the side of an assembly location to and from the text used by the cache and the server.
 */
package com.talrerel.quadenix.core.model.enums.assembly

/** Side of an assembly location: a male location takes an accessory, a female one receives it. */
enum class LocationType(private val value: String) {
    MALE("male"),
    FEMALE("female");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * safeFromValue matches the exact text and is case-sensitive: "male" gives MALE, while "Male"
     * or null throws.
     */
    companion object {
        /** The type sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): LocationType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown location type : $value")
    }
}
