/*
 * Maps a category's parametric entry point to and from its stored text, and tells whether the
 * category needs parametric data.
 */
package com.talrerel.quadenix.core.model.enums.category

/** Where a category opens the parametric setup (niche dimensions, item counts), if at all. */
enum class ParametricEntryPoint(private val value: String) {
    NONE("none"),
    CLASSIC("classic"),
    OPTISSIME("optissime");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /** Whether the category opens the parametric dimensions screens rather than its listing. */
    fun needsParametricData(): Boolean = this != NONE

    /**
     * The two lookups differ on bad input. fromValue throws IllegalArgumentException, while
     * safeFromValue falls back to NONE, which makes needsParametricData false. For example,
     * safeFromValue("optissime") gives OPTISSIME, so the answer is true; safeFromValue(null) gives
     * NONE, so the answer is false; fromValue("x") throws.
     */
    companion object {
        /** The entry point stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): ParametricEntryPoint =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown parametric entry point : $value")

        /** The entry point sent as [value], or NONE when it is missing or not known. */
        @JvmStatic
        fun safeFromValue(value: String?): ParametricEntryPoint =
            values().firstOrNull { it.value == value } ?: NONE
    }
}
