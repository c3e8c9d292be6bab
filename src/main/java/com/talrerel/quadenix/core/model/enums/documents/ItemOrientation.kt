/*
 * Checks the orientation text of photo and video versions.
 */
package com.talrerel.quadenix.core.model.enums.documents

/** Orientation of a photo or video version (`orientation` of the server version). */
enum class ItemOrientation(private val value: String) {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");

    /**
     * There is no lookup back to a constant: "portrait" returns "portrait", while "Portrait" or
     * null throws, because the match is case-sensitive.
     */
    companion object {
        /**
         * The checked server value; throws IllegalArgumentException for an unknown orientation,
         * which the version tables catch to skip the row.
         */
        @JvmStatic
        fun safeFromValue(value: String?): String =
            values().firstOrNull { it.value == value }?.value
                ?: throw IllegalArgumentException("Unknown orientation : $value")
    }
}
