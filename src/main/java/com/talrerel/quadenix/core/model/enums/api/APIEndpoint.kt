/*
 * Names the server's endpoints, each with two flags that both default to true: whether the default
 * download queues it, and whether its list may come from cached JSON. Only four constants pass
 * arguments. CATALOG_ACCESSES and JSONS are neither queued by default nor cached, while USER_INFOS
 * and VERSION are queued but always asked live. toRemoveCall builds each cacheable endpoint's
 * removal POST from its name.
 */
package com.talrerel.quadenix.core.model.enums.api

import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * The catalog server's endpoints, one per downloaded object list (plus the session calls).
 *
 * Declared in alphabetical order: callers switch on the ordinal (CATEGORIES is 11 and FURNITURES
 * is 21 in `TalrerelSdk`), and `CacheManager.CacheType` follows the same order.
 */
enum class APIEndpoint(
    /** Whether the default (TALREREL) download queues this endpoint. */
    val isRequired: Boolean = true,
    private val cachedJsonCompatible: Boolean = true,
) {
    /**
     * ACCESSORIES is ordinal 0. Adding, removing or moving any constant shifts every ordinal after
     * it, so CATEGORIES would no longer be 11.
     */
    ACCESSORIES,
    ASSEMBLY_CONFIGURATIONS,
    ASSEMBLY_LINKS,
    ASSEMBLY_LOCATIONS,
    ASSEMBLY_LOCATION_LINKS,
    ASSEMBLY_THEMES,
    ASSEMBLY_THEME_LINKS,
    CATALOGS,
    // Asked directly by the splash screen when the user picks a catalog access; never cached.
    CATALOG_ACCESSES(isRequired = false, cachedJsonCompatible = false),
    CATALOG_CONFIGURATIONS,
    CATALOG_LANG_LINKS,
    CATEGORIES,
    CATEGORY_CAPTURES_LINKS,
    COLLECTIONS,
    COMPANIES,
    DOCUMENTS,
    DRESSING_CONFIGURATION,
    DRESSING_SHADE_LINKS,
    DYNAMIC_FIELD_LINKS,
    ECOLIX_CONFIGURATION_MATCHING,
    ECOLIX_OPTIONS,
    FURNITURES,
    FURNITURE_VARIANTS,
    FURNITURE_VARIANT_LINKS,
    FURNITURE_VIDEO_LINKS,
    HOMEPAGES,
    // The list of cached JSON files; queued only when cached JSONs are enabled.
    JSONS(isRequired = false, cachedJsonCompatible = false),
    LANGS,
    LOCATION_OVERRIDES,
    OPTIONS,
    OPTION_ITEM,
    PHOTO_VERSION,
    POIS,
    PPOIS,
    PREDEFINED_PROJECT,
    PRICE_CONFIGURATION,
    PRICE_CONFIGURATION_LINK,
    PRODUCT_SHEET_FIELDS,
    SERVER_CAPTURES,
    SHADES,
    SHADE_CATEGORIES,
    SHADE_CATEGORY_LINKS,
    STRUCTURES,
    TAGS,
    TAG_LINKS,
    THEMES,
    THEME_LINKS,
    TRENDS,
    // Session data: always asked live from the server.
    USER_INFOS(cachedJsonCompatible = false),
    /**
     * VERSION shares the flags of USER_INFOS above: queued by default, never read from cached
     * JSON.
     */
    VERSION(cachedJsonCompatible = false),
    VIDEOS,
    VIDEO_VERSIONS,
    ZONES,
    ZONE_LINKS,
    /**
     * Kotlin's lowercase() ignores the device locale, so toRemoveCall gives ZONE_OVERRIDES the
     * path "api/zone_overrides/removed/" on every device.
     */
    ZONE_OVERRIDES;

    /** Whether this endpoint's list may be read from the cached JSON service. */
    fun isCachedJsonCompatible(): Boolean = cachedJsonCompatible

    /**
     * The call that asks the server which cached ids of this endpoint were removed since the last
     * update (`ApiService.toRemove`, a form POST); null for the endpoints that are never cached.
     */
    fun toRemoveCall(): ApiCall? =
        if (!cachedJsonCompatible) null
        else ApiCall(ApiType.TALREREL, ApiCallMode.POST, "api/${name.lowercase()}/removed/", null, null, null, null)
}
