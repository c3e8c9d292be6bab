/*
 * Tags each API call with how its answer must be read, and answers two questions about it. isList
 * is true only for the app's own server rows on an endpoint other than the version and the user
 * infos. uiSteps counts one progress step for every call. The role names in the companion are
 * aliases of the first five constants, so code written against either name sees the same value.
 */
package com.talrerel.quadenix.core.model.enums.api

/**
 * The kind of an `ApiCall`, which tells a table how to read the answer.
 *
 * `CategoryTable` lists every constant in a `when` without `else`, so these are all of them.
 * `FurnitureTable` switches on the ordinal (0 plain rows, 3 HomeByMe search results, 4 the
 * closing step of the HomeByMe furniture download), so the first five keep their places.
 */
enum class ApiType {
    /** Plain rows of the app's own server, for every endpoint (TALREREL). */
    CATEGORY_LIST,
    /** The HomeByMe category tree (HBM_CATEGORIES). */
    CATEGORY_ROOT,
    /** The HomeByMe category translations, which queue the furniture searches (HBM_CATEGORIES_TRANSLATIONS). */
    CATEGORY_DETAIL,
    /** A HomeByMe furniture search (HBM_FURNITURES). */
    FURNITURE_LIST,
    /** The closing step of the HomeByMe furniture download, which reads the stored results (HBM_FURNITURES_END). */
    FURNITURE_DETAIL,
    /**
     * Every type from here down has no role alias, and isList returns false for it whatever the
     * endpoint. For example, LOGIN.isList(APIEndpoint.VERSION) and CATEGORY_ROOT.isList(any
     * endpoint) are both false. CATEGORY_LIST.isList is true for every endpoint except VERSION and
     * USER_INFOS.
     */
    ATTRIBUTE_LIST,
    ATTRIBUTE_VALUE_LIST,
    BRAND_LIST,
    BUNDLE_LIST,
    BUNDLE_DETAIL,
    CAPTURE_MASKS,
    CAPTURE_LIST,
    CATALOG_LIST,
    COLOR_LIST,
    FABRIC_LIST,
    FABRIC_DETAIL,
    FUNCTION_LIST,
    LANGUAGE_LIST,
    MATERIAL_LIST,
    PRODUCT_SHEET_FIELD_LIST,
    SECTION_LIST,
    SECTION_DETAIL,
    UNIT_LIST,
    CHANGE_BILLING_RECAP,
    CHANGE_CLASSIC_DATABASE,
    SOLUTION_CREATE_APPROXIMATIVE_SOLO,
    DISCOUNT_LIST,
    DISCOUNT_DETAIL,
    DISCOUNT_APPLY,
    LOGIN,
    SYNCDATA_DETAIL,
    SYNCDATA_GET,
    SYNCDATA_PUT;

    /** Whether the answer of this call on [endpoint] is a list of objects rather than one object. */
    fun isList(endpoint: APIEndpoint): Boolean = when (this) {
        // The version and the user infos are single objects; every other endpoint is a list.
        TALREREL -> endpoint != APIEndpoint.VERSION && endpoint != APIEndpoint.USER_INFOS
        else -> false
    }

    /** Progress steps that one call of this type counts for when no file sizes are known. */
    fun uiSteps(): Int = 1

    companion object {
        // Names the download setup (`TalrerelSdk`, `ApiCallBuilder`, `CacheService`,
        // `CategoryListMapper`) uses for the same calls; `CategoryTable` and `FurnitureTable`
        // read them in these roles.
        @JvmField val TALREREL = CATEGORY_LIST
        /**
         * Each alias is the constant itself, not a copy, so == and when branches match under
         * either name; for example, HBM_FURNITURES == FURNITURE_LIST, and its ordinal is 3.
         */
        @JvmField val HBM_CATEGORIES = CATEGORY_ROOT
        @JvmField val HBM_CATEGORIES_TRANSLATIONS = CATEGORY_DETAIL
        @JvmField val HBM_FURNITURES = FURNITURE_LIST
        @JvmField val HBM_FURNITURES_END = FURNITURE_DETAIL
    }
}
