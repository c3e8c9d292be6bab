/*
 * Maps the search kind of a product sheet field to and from server text.
 */
package com.talrerel.quadenix.core.model.enums.fields

/** How a product sheet field is searched: one value, or a range between two values. */
enum class FieldSearchType(private val value: String) {
    EXACT("exact"),
    RANGE("range");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * The aliases fold the panels' three names onto two kinds. SIMPLE and CONTAINS are both EXACT,
     * so a check such as type == CONTAINS is also true for SIMPLE; MINMAX is RANGE.
     */
    companion object {
        // Names the search panels use for the same kinds: one input, or a minimum and a maximum.
        @JvmField val SIMPLE = EXACT
        @JvmField val CONTAINS = EXACT
        @JvmField val MINMAX = RANGE

        /** The search type sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): FieldSearchType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown field search type : $value")
    }
}
