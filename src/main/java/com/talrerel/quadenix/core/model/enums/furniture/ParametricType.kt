package com.talrerel.quadenix.core.model.enums.furniture

/**
 * Kind of parametric furniture (niche dimensions and item counts). `CatalogParametricController`
 * switches on the ordinal (0 classic, 1 optissime), so the order matters.
 */
enum class ParametricType(private val value: String) {
    OPTIMUM_CLASSIC("classic"),
    OPTIMUM_OPTISSIME("optissime");

    companion object {
        // Names the configuration loader uses for the same kinds.
        @JvmField val CLASSIC = OPTIMUM_CLASSIC
        @JvmField val OPTISSIME = OPTIMUM_OPTISSIME

        /** The type stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): ParametricType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown parametric type : $value")
    }

    // For ConfigurationWriter (project export).
    /** The value the server and the database store for this type. */
    fun serverValue(): String = value
}
