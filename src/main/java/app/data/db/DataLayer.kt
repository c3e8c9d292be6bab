package app.data.db

import app.configuration.accessory.LocalTagRepository
import app.configuration.accessory.PreferencesData
import app.configuration.accessory.lines.LinesSaveService
import app.storage.CoreProvider
import app.storage.repo.CaptureStore

/**
 * The app's data-layer facade: one registry of the data objects (tables and caches) per
 * [DataType], reached through [get]. [provider] gives the two databases (catalog cache and local
 * data) and [api] receives what the catalog server sends.
 */
class DataLayer(val provider: CoreProvider, val api: ApiCallback) {

    /**
     * Data objects already made, one per data type.
     */
    private val entities = HashMap<DataType, EntityTask>()

    /**
     * The data object of [type], made on first use and kept.
     */
    operator fun get(type: DataType): EntityTask = entities.getOrPut(type) { create(type) }

    private val linesSaveService by lazy { LinesSaveService(this) }

    /**
     * Saves and lists the captures of the projects.
     */
    fun linesSaveService(): LinesSaveService = linesSaveService

    private val tags by lazy { LocalTagRepository(this) }

    /**
     * Loads and saves the local tags of projects.
     */
    fun tags(): LocalTagRepository = tags

    /**
     * The captures and 3D rooms of the projects in the local database.
     */
    fun environments(): CaptureStore = provider.getPreferences().environments()

    private fun create(type: DataType): EntityTask =
        when (type) {
            DataType.PREFERENCES -> PreferencesData(this)
            else -> throw IllegalArgumentException("No data object for $type")
        }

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
