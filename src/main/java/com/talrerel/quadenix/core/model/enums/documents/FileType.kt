/*
 * Checks the document kinds the server sends and keeps them as plain strings for the cache.
 */
package com.talrerel.quadenix.core.model.enums.documents

/** Kind of a downloaded document file (`type` of a server document), as the cache stores it. */
enum class FileType(private val value: String) {
    ANCHOR("anchor"),
    BIN("bin"),
    CATALOG_BACKGROUND("catalogbackground"),
    DATFILE("datfile"),
    MODEL("model"),
    PARAM("param"),
    PHOTO("photo"),
    TEXTURE("texture"),
    TTF("ttf"),
    VIDEOFILE("videofile"),
    XMLFILE("xmlfile");

    /**
     * Returns the matched text itself, not a constant. "texture" comes back as "texture", while
     * "Texture" or null throws, because the match is exact and case-sensitive.
     */
    companion object {
        /**
         * The checked server value; throws IllegalArgumentException for a missing or unknown
         * type, which the document table catches to skip the document.
         */
        @JvmStatic
        fun safeFromValue(value: String?): String =
            values().firstOrNull { it.value == value }?.value
                ?: throw IllegalArgumentException("Unknown file type : $value")
    }
}
