package app.data.db

/**
 * The app's data-layer facade: one registry of the data objects (tables and caches) per
 * [DataType], reached through [get].
 */
class DataLayer {

    /**
     * Data objects already made, one per data type.
     */
    private val entities = HashMap<DataType, EntityTask>()

    /**
     * The data object registered for [type].
     */
    operator fun get(type: DataType): EntityTask = entities.getValue(type)

    /**
     * The kinds of data the layer holds: the catalog caches and the local database tables.
     */
    enum class DataType {
        ACCESSORIES,
        ASSEMBLY_LOCATIONS,
        ASSEMBLY_THEMES,
        ASSEMBLY_THEME_LINKS,
        CATALOGS,
        CATEGORIES,
        COLLECTIONS,
        CONFIGURATIONS,
        DOCUMENTS,
        DRESSING_THEMES,
        DRESSING_THEME_LINKS,
        DYNAMIC_FIELD_LINKS,
        ECOLIX_OPTIONS,
        ENVIRONMENTS,
        FURNITURES,
        FURNITURE_VARIANT_LINKS,
        FURNITURE_VIDEO_LINKS,
        ITEM_VERSIONS,
        LANGS,
        OPTIONS,
        OPTION_ITEMS,
        PREDEFINED_PROJECT,
        PREFERENCES,
        PRICE_CONFIGURATIONS,
        PRICE_CONFIGURATION_LINKS,
        PRODUCT_SHEET_FIELDS,
        PROJECTS,
        SERVER_CAPTURES,
        SHADES,
        SHADE_CATEGORIES,
        STRUCTURES,
        TARGET_OVERRIDES,
        USER_INFOS,
        VERSION,
        ZONES,
        ZONE_LINKS,
    }

    companion object {
        /**
         * The app-wide layer, set once by the SDK at start.
         */
        @JvmStatic
        var instance: DataLayer? = null
    }
}
