/*
 * Names the owners a document can belong to and checks the owner type the server sends. value()
 * gives the stored text that documents are looked up by, for example in Modifiable.models.
 */
package com.talrerel.quadenix.core.model.enums.documents

/** Kind of object a document belongs to (`fileable_type` of a server document). */
enum class FileableType(private val value: String) {
    ACCESSORY("accessory"),
    /**
     * The stored value contains "::" and differs from the constant's name, so it must arrive
     * exactly as "accessorization::theme".
     */
    ASSEMBLY_THEME("accessorization::theme"),
    APP_PERSONALIZATION("apppersonalization"),
    CAPTURE("capture"),
    CATALOG("catalog"),
    CATEGORY("category"),
    COLLECTION("collection"),
    FURNITURE("furniture"),
    HOMEPAGE("homepage"),
    MARKERSET("markerset"),
    PHOTO_VERSION("photoversion"),
    POINT_OF_INFORMATION("pointofinformation"),
    // The project file of a predefined project (PredefinedProject.projectFile).
    PREDEFINED_PROJECT("predefinedproject"),
    SHADE("shade"),
    SHORTCUT("shortcut"),
    STRUCTURE("structure"),
    THEME("theme"),
    TREND("trend"),
    VIDEO("video"),
    VIDEO_VERSION("videoversion");

    /** The value the server and the documents table use. */
    fun value(): String = value

    /**
     * value() goes from a constant to its text, while safeFromValue goes from text to the same
     * text: "capture" returns "capture", and null throws.
     */
    companion object {
        /**
         * The checked server value; throws IllegalArgumentException for a missing or unknown
         * type, which the document tables catch to skip the row.
         */
        @JvmStatic
        fun safeFromValue(value: String?): String =
            values().firstOrNull { it.value == value }?.value
                ?: throw IllegalArgumentException("Unknown fileable type : $value")
    }
}
