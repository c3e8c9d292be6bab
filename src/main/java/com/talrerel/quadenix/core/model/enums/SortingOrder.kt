/*
 * Maps each sorting string the server sends to one constant, and lets the tables reach the same
 * constants under their own names through companion aliases. fromValue throws on an unknown
 * string, while safeFromValue returns UNKNOWN, also for null. Both scan values() comparing the
 * stored string exactly, so "Name_asc" matches nothing.
 */
package com.talrerel.quadenix.core.model.enums

/**
 * How a catalog sorts a list (furnitures, accessories, themes, categories...), as the server
 * sends it for each list.
 *
 * `ThemeTable` and `AccessoryTable` switch on the ordinal (1 position, 2 to 4 name, 5 name
 * descending, 6 price, 7 price descending), so the order matters.
 *
 * REFERENCE, REFERENCE_REVERSED and LAST_UPDATE are orders of their own: `AssemblyLocationsTable`
 * sorts REFERENCE by position beside a NAME branch, `FurnitureTable` sorts REFERENCE by name beside
 * a POSITION branch, and `ServerCapturesTable` sorts LAST_UPDATE by position where NEWEST sorts by
 * name; the ordinal switches leave them to their default (name).
 */
enum class SortingOrder(private val value: String) {
    /**
     * UNKNOWN is ordinal 0, which the ordinal switches leave to their default.
     */
    UNKNOWN("unknown"),
    CUSTOM("custom"),
    NEWEST("newest"),
    OLDEST("oldest"),
    NAME_ASC("name_asc"),
    NAME_DESC("name_desc"),
    PRICE_UP("price_up"),
    PRICE_DOWN("price_down"),
    REFERENCE("reference"),
    REFERENCE_REVERSED("reference_reversed"),
    LAST_UPDATE("last_update");

    /** The value stored in the cache and sent by the server. */
    fun serverValue(): String = value

    /**
     * The aliases are the same objects, so NAME == NAME_ASC and ALPHABETICAL.serverValue() is
     * "name_asc"; JvmField makes them static fields for Java callers.
     */
    companion object {
        // The tables name the same orders differently; these point at the one constant each
        // stands for, so every `when` of the tables matches the parsed order.
        @JvmField val DEFAULT = UNKNOWN
        /**
         * Both position names give CUSTOM, ordinal 1, the position branch of the ordinal switches.
         */
        @JvmField val POSITION = CUSTOM
        @JvmField val CATALOG_ORDER = CUSTOM
        @JvmField val NAME = NAME_ASC
        @JvmField val ALPHABETICAL = NAME_ASC
        @JvmField val ALPHABETICAL_ORDER = NAME_ASC
        @JvmField val REVERSE_NAME = NAME_DESC
        @JvmField val ALPHABETICAL_REVERSE = NAME_DESC
        @JvmField val REVERSED_ALPHABETICAL_ORDER = NAME_DESC
        /**
         * PRICE and PRICE_REVERSED give ordinals 6 and 7.
         */
        @JvmField val PRICE = PRICE_UP
        @JvmField val PRICE_REVERSED = PRICE_DOWN

        /** The order stored as [value]; throws IllegalArgumentException for an unknown value. */
        @JvmStatic
        fun fromValue(value: String): SortingOrder =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown sorting order : $value")

        /** The order sent as [value], or UNKNOWN when it is missing or not known. */
        @JvmStatic
        fun safeFromValue(value: String?): SortingOrder =
            values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
