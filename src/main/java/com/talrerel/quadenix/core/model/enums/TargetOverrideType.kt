/*
 * Checks the server's modelable_type against the two known kinds and returns the checked string,
 * not the enum constant.
 */
package com.talrerel.quadenix.core.model.enums

/**
 * The kind of object a location or zone override applies to (`modelable_type` on the server):
 * the overrides are applied to furnitures and to accessories.
 */
enum class TargetOverrideType(private val value: String) {
    FURNITURE("furniture"),
    ACCESSORY("accessory");

    /**
     * safeFromValue never returns null: "furniture" returns "furniture", while null or any other
     * string throws.
     */
    companion object {
        /**
         * The checked server value; throws IllegalArgumentException for a missing or unknown
         * type, which the override tables catch to skip the row.
         */
        @JvmStatic
        fun safeFromValue(value: String?): String =
            values().firstOrNull { it.value == value }?.value
                ?: throw IllegalArgumentException("Unknown target override type : $value")
    }
}
