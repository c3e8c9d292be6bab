/*
 * Maps the kind of parametric furniture to and from text, and accepts two spellings when reading.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/**
 * Kind of parametric furniture (niche dimensions and item counts). `CatalogParametricController`
 * switches on the ordinal (0 classic, 1 optissime), so the order matters.
 */
enum class ParametricType(private val value: String) {
    OPTIMUM_CLASSIC("classic"),
    OPTIMUM_OPTISSIME("optissime");

    /**
     * safeFromValue accepts either the server value or the constant's name in lower case.
     * "optissime" and "optimum_optissime" both give OPTIMUM_OPTISSIME, while "OPTISSIME" or null
     * throws. serverValue always writes the short form, so a value read by its name is written
     * back as "classic" or "optissime".
     */
    companion object {
        // Names the configuration loader uses for the same kinds.
        @JvmField val CLASSIC = OPTIMUM_CLASSIC
        @JvmField val OPTISSIME = OPTIMUM_OPTISSIME

        /**
         * The type stored as [value]: the export's value, or the database's (the name in lower
         * case); throws IllegalArgumentException for an unknown value.
         */
        @JvmStatic
        fun safeFromValue(value: String?): ParametricType =
            values().firstOrNull { it.value == value || it.name.lowercase() == value }
                ?: throw IllegalArgumentException("Unknown parametric type : $value")
    }

    // For ConfigurationWriter (project export).
    /** The value the server and the export store for this type. */
    fun serverValue(): String = value
}
