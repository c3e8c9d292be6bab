/*
 * Lists the datasheet sections the app draws, and nests the server's names for the four sections a
 * catalog may pick.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/**
 * The parts of a furniture's datasheet. `DatasheetFragment.bindTab` switches on the ordinal
 * (0 divider, 1 details, 2 more info, 3 description, 4 album), so the order matters.
 */
enum class FurnitureDescTabs {
    /**
     * The two enums share constant names but not ordinals. ServerTabs.DETAILS is 0 while
     * FurnitureDescTabs.DETAILS is 1, because DIVIDER comes first, so converting by position lands
     * on the wrong tab.
     */
    DIVIDER,
    DETAILS,
    MORE_INFO,
    DESCRIPTION,
    PUBLIC_ALBUM;

    /** The tabs a catalog may list in `furniture_description_tabs`; the divider is the app's own. */
    enum class ServerTabs(private val value: String) {
        DETAILS("details"),
        MORE_INFO("more_info"),
        DESCRIPTION("description"),
        PUBLIC_ALBUM("public_album");

        /** The value stored in the cache and sent by the server. */
        fun serverValue(): String = value

        /**
         * safeFromValue("divider") throws, since the divider has no server value.
         */
        companion object {
            /** The tab sent as [value]; throws IllegalArgumentException for an unknown tab. */
            @JvmStatic
            fun safeFromValue(value: String?): ServerTabs =
                values().firstOrNull { it.value == value }
                    ?: throw IllegalArgumentException("Unknown furniture description tab : $value")
        }
    }
}
