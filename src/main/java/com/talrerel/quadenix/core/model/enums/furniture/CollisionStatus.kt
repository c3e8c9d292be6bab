/*
 * Maps a furniture's collision kind to and from server text.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/** How a furniture collides with others in 3D: by its bounding box, by its mesh, or not at all. */
enum class CollisionStatus(private val value: String) {
    BOX("box"),
    MESH("mesh"),
    NONE("none");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * fromValue simply passes non-null text to safeFromValue, so both throw
     * IllegalArgumentException on unknown text. NONE is a real value read from "none", not a
     * fallback: safeFromValue("none") gives NONE, while safeFromValue(null) throws.
     */
    companion object {
        /** The status stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): CollisionStatus = safeFromValue(value)

        /** The status sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): CollisionStatus =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown collision status : $value")
    }
}
