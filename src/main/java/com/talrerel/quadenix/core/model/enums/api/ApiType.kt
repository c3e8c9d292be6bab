package com.talrerel.quadenix.core.model.enums.api

/**
 * The kind of an `ApiCall`, which tells a table how to read the answer.
 *
 * `FurnitureTable` switches on the ordinal (0 plain rows, 3 HomeByMe search results, 4 the
 * closing step of the HomeByMe furniture download), so the order matters.
 */
enum class ApiType {
    TALREREL,
    HBM_CATEGORIES,
    HBM_CATEGORIES_TRANSLATIONS,
    HBM_FURNITURES,
    HBM_FURNITURES_END;

    /** Whether the answer of this call on [endpoint] is a list of objects rather than one object. */
    fun isList(endpoint: APIEndpoint): Boolean = when (this) {
        // The version and the user infos are single objects; every other endpoint is a list.
        TALREREL -> endpoint != APIEndpoint.VERSION && endpoint != APIEndpoint.USER_INFOS
        else -> false
    }

    /** Progress steps that one call of this type counts for when no file sizes are known. */
    fun uiSteps(): Int = 1

    companion object {
        // Names `CategoryTable` uses for the same calls: plain category rows, the HomeByMe
        // category tree and its translations.
        @JvmField val CATEGORY_LIST = TALREREL
        @JvmField val CATEGORY_ROOT = HBM_CATEGORIES
        @JvmField val CATEGORY_DETAIL = HBM_CATEGORIES_TRANSLATIONS
    }
}
