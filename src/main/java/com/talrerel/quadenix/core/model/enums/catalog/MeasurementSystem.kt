/*
 * Converts a catalog's unit system to and from its server text.
 */
package com.talrerel.quadenix.core.model.enums.catalog

/** The unit system a catalog shows dimensions in. */
enum class MeasurementSystem(private val value: String) {
    METRIC("metric"),
    /**
     * The server value of INCHES is "imperial", not its name, so safeFromValue("inches") throws.
     */
    INCHES("imperial");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * CENTIMETERS is another name for METRIC, not a separate system, so it maps back to "metric".
     */
    companion object {
        // The export scales metric dimensions to centimetres under this name.
        @JvmField val CENTIMETERS = METRIC

        /** The system sent as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun safeFromValue(value: String?): MeasurementSystem =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown measurement system : $value")
    }
}
