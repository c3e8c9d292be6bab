/*
 * Serves as one registry for the app's data objects, keyed by DataType. get makes each object
 * through create on first request and caches it in entities, so every typed accessor returns one
 * shared instance per type, and several accessors share the DOCUMENTS object. Some objects live
 * outside the map (targets, tags, lines service, option loader, events), and environments, masks
 * and configurationStore go to the provider's preferences on each call. downloadManager casts api,
 * so it throws ClassCastException when api is no DownloadManager. vuforiaData, searchSettings and
 * parts build a new wrapper on every call.
 */
package app.data.db

import app.catalog.tasks.AccessoryDao
import app.catalog.tasks.AssemblyLocationLoader
import app.catalog.tasks.AssemblyThemeData
import app.catalog.tasks.CatalogData
import app.catalog.tasks.CategoryRepository
import app.catalog.tasks.CollectionMapper
import app.catalog.tasks.DynamicFieldMapper
import app.catalog.tasks.EmptyDataCache
import app.catalog.tasks.EventPublisher
import app.catalog.tasks.FileableDocuments
import app.catalog.tasks.FurnitureLoader
import app.catalog.tasks.FurnitureOptionLoader
import app.catalog.tasks.FurnitureVariantMapper
import app.catalog.tasks.PredefinedProjectData
import app.catalog.tasks.PriceConfigurationLinkRepository
import app.catalog.tasks.ProductSheetMapper
import app.catalog.tasks.ServerCaptureData
import app.catalog.tasks.ShadeData
import app.catalog.tasks.StructureData
import app.catalog.tasks.TargetData
import app.catalog.tasks.TargetOverrideMapper
import app.catalog.tasks.ThemeData
import app.storage.repo.ConfigurationStore
import app.catalog.tasks.UserInfoCache
import app.catalog.tasks.VersionCache
import app.catalog.tasks.VideoMapper
import app.catalog.tasks.ZoneLoader
import app.configuration.accessory.ConfigurationLoader
import app.configuration.accessory.ProjectData
import app.configuration.accessory.LocalTagRepository
import app.configuration.accessory.PreferencesData
import app.configuration.accessory.lines.LinesSaveService
import app.download.DownloadManager
import app.storage.CoreProvider
import app.storage.repo.CaptureStore
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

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

    /**
     * Each branch passes this layer to the new object, so it can reach the others through the
     * accessors. Types without a branch, ENVIRONMENTS among them, hit else and throw
     * IllegalArgumentException; environment data comes from environments() instead.
     */
    private fun create(type: DataType): EntityTask =
        when (type) {
            // Each branch runs once per type, because get caches its result; accessories() casts
            // that result back to AccessoryDao.
            DataType.ACCESSORIES -> AccessoryDao(this)
            DataType.ASSEMBLY_LOCATIONS -> AssemblyLocationLoader(this)
            DataType.ASSEMBLY_THEMES -> AssemblyThemeData(this)
            DataType.CATALOGS -> CatalogData(this)
            DataType.CATEGORIES -> CategoryRepository(this)
            DataType.COLLECTIONS -> CollectionMapper(this)
            // configurationLoader() and configurationHandler() both return this one object, as
            // does the companion's configurationLoader() for the app-wide layer.
            DataType.CONFIGURATIONS -> ConfigurationLoader(this)
            // typedLinks, videos, trendData, store and vuforiaData all reach this single
            // FileableDocuments; vuforiaData wraps it in a new VuforiaData on each call.
            DataType.DOCUMENTS -> FileableDocuments(this)
            // themes() and shadeConfigs() share this ThemeData.
            DataType.DRESSING_THEMES -> ThemeData(this)
            DataType.DYNAMIC_FIELD_LINKS -> DynamicFieldMapper(this)
            // The companion's furnitures() also reaches this object for the app-wide layer.
            DataType.FURNITURES -> FurnitureLoader(this)
            DataType.FURNITURE_VARIANT_LINKS -> FurnitureVariantMapper(this)
            DataType.FURNITURE_VIDEO_LINKS -> VideoMapper(this)
            DataType.SERVER_CAPTURES -> ServerCaptureData(this)
            // The companion's shadeSearch() returns this same object for the app-wide layer.
            DataType.SHADES -> ShadeData(this)
            DataType.STRUCTURES -> StructureData(this)
            DataType.PREDEFINED_PROJECT -> PredefinedProjectData(this)
            DataType.PROJECTS -> ProjectData(this)
            DataType.PREFERENCES -> PreferencesData(this)
            DataType.PRICE_CONFIGURATION_LINKS -> PriceConfigurationLinkRepository(this)
            DataType.PRODUCT_SHEET_FIELDS -> ProductSheetMapper(this)
            DataType.TARGET_OVERRIDES -> TargetOverrideMapper(this)
            DataType.USER_INFOS -> UserInfoCache(this)
            DataType.VERSION -> VersionCache(this)
            // The ten cache types after this one share the EmptyDataCache class, yet each gets its
            // own instance, because get caches per type.
            DataType.ZONES -> ZoneLoader(this)
            // Catalog cache types whose tables invalidate them but whose data objects hold nothing
            // yet: their rows are read straight from the cache tables.
            DataType.ASSEMBLY_THEME_LINKS,
            DataType.DRESSING_THEME_LINKS, DataType.ECOLIX_OPTIONS,
            DataType.ITEM_VERSIONS, DataType.LANGS, DataType.OPTIONS, DataType.OPTION_ITEMS,
            DataType.PRICE_CONFIGURATIONS,
            DataType.SHADE_CATEGORIES,
            DataType.ZONE_LINKS -> EmptyDataCache(this)
            else -> throw IllegalArgumentException("No data object for $type")
        }

    /**
     * The accessories of the catalog cache, placed on the locations of a configuration.
     */
    fun accessories(): AccessoryDao = get(DataType.ACCESSORIES) as AccessoryDao

    /**
     * Loads the shade zones of the modifiables.
     */
    internal fun zones(): ZoneLoader = get(DataType.ZONES) as ZoneLoader

    /**
     * Loads the accessory locations of the modifiables.
     */
    internal fun locations(): AssemblyLocationLoader = get(DataType.ASSEMBLY_LOCATIONS) as AssemblyLocationLoader

    /**
     * Lazy rather than in the map, since TargetData has no DataType: it is built on the first
     * targets() call and kept.
     */
    private val targets by lazy { TargetData(this) }

    /**
     * The targets (zones and locations) of the modifiables.
     */
    fun targets(): TargetData = targets

    /**
     * The documents, linked to the parts by their type.
     */
    fun typedLinks(): FileableDocuments = get(DataType.DOCUMENTS) as FileableDocuments

    /**
     * Loads and saves the configurations of the projects.
     */
    fun configurationLoader(): ConfigurationLoader = get(DataType.CONFIGURATIONS) as ConfigurationLoader

    /**
     * Completes the configurations that the converter has read (their furniture, structure and
     * predefined project).
     */
    fun configurationHandler(): ConfigurationLoader = configurationLoader()

    /**
     * Downloads the catalog endpoints into the cache; [api] is the one manager of the app.
     */
    fun downloadManager(): DownloadManager = api as DownloadManager

    /**
     * The accessory configs of the assemblies, from their themes.
     */
    fun assemblyThemeData(): AssemblyThemeData = get(DataType.ASSEMBLY_THEMES) as AssemblyThemeData

    /**
     * The downloaded catalogs.
     */
    fun catalogs(): CatalogData = get(DataType.CATALOGS) as CatalogData

    /**
     * The downloaded categories.
     */
    fun categories(): CategoryRepository = get(DataType.CATEGORIES) as CategoryRepository

    /**
     * The structures the furnitures are built on.
     */
    fun structures(): StructureData = get(DataType.STRUCTURES) as StructureData

    /**
     * The shades the dressings offer on their zones.
     */
    fun shades(): ShadeData = get(DataType.SHADES) as ShadeData

    /**
     * The dressing themes of the furnitures.
     */
    fun themes(): ThemeData = get(DataType.DRESSING_THEMES) as ThemeData

    /**
     * The downloaded furnitures, with their details.
     */
    fun furnitures(): FurnitureLoader = get(DataType.FURNITURES) as FurnitureLoader

    /**
     * Links the downloaded documents (photos, video files) to the objects read.
     */
    fun videos(): FileableDocuments = get(DataType.DOCUMENTS) as FileableDocuments

    /**
     * Sets the photos of the home page and trend slides read.
     */
    fun trendData(): FileableDocuments = get(DataType.DOCUMENTS) as FileableDocuments

    /**
     * Reads document rows and attaches them to the objects read (points of information).
     */
    fun store(): FileableDocuments = get(DataType.DOCUMENTS) as FileableDocuments

    /**
     * The companies read from the cache.
     */
    val repository = CompanyRepository()

    /**
     * Built with the layer; events() and observers() return this same publisher.
     */
    private val events = EventPublisher()

    /**
     * Changes of the data objects read, for the views showing them.
     */
    fun events(): EventPublisher = events

    /**
     * Another name for events(); both reach the one publisher.
     */
    fun observers(): EventPublisher = events

    /**
     * Built eagerly and, unlike the map's objects, takes no layer.
     */
    private val optionLoader = FurnitureOptionLoader()

    /**
     * Sets the 3D setup options of the furnitures read.
     */
    fun optionLoader(): FurnitureOptionLoader = optionLoader

    /**
     * Lazy, made on the first linesSaveService() call; like tags below, it is outside the DataType
     * map.
     */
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

    /**
     * The masks drawn over the captures of the projects, kept with the captures.
     */
    fun masks(): CaptureStore = environments()

    /**
     * The dressing themes, read for the shade configs of the dressings (how many themes a dressing
     * offers, and whether they have a price).
     */
    fun shadeConfigs(): ThemeData = themes()

    /**
     * The configurations of the projects in the local database.
     */
    fun configurationStore(): ConfigurationStore = provider.getPreferences().configuration()

    /**
     * The kinds of data the layer holds: the catalog caches and the local database tables.
     */
    enum class DataType {
        // These constants are the keys of the entities map; each one with a create branch maps to
        // exactly one cached data object.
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

    /**
     * Gives static access to one layer. Every helper dereferences instance with !!, so calling any
     * of them before instance is set throws NullPointerException.
     */
    companion object {
        /**
         * The app-wide layer, set once by the SDK at start.
         */
        @JvmStatic
        var instance: DataLayer? = null

        /**
         * The downloaded furnitures of the app-wide layer; the layer must be set.
         */
        // Not @JvmStatic: it would clash with the member of the same name on the JVM.
        fun furnitures(): FurnitureLoader = instance!!.furnitures()

        // For ScriptController.
        /** The configuration loader of the app-wide layer; the layer must be set. */
        fun configurationLoader(): ConfigurationLoader = instance!!.configurationLoader()

        /** The shades of the app-wide layer, searched by the themes script; the layer must be set. */
        fun shadeSearch(): ShadeData = instance!!.shades()
    }

    // For ConfiguratorHost.kt.
    /** The AR marker set among the downloaded documents. */
    fun vuforiaData(): VuforiaData = VuforiaData(get(DataType.DOCUMENTS) as FileableDocuments)

    // For CatalogParametricController.
    /** Which catalogs offer the furniture search. */
    fun searchSettings(): SearchSettings = SearchSettings(this)

    // For ChooserControllerImpl.saveSelection.
    /** The parts edited in a chooser, saved through their configurations. */
    fun parts(): ChooserParts = ChooserParts(this)

    /** Saves the parts edited in a chooser: each configuration they belong to is stored again. */
    class ChooserParts(private val layer: DataLayer) {
        // Takes each part's configuration, drops parts without one, and stores each distinct
        // configuration once. Three parts, two on configuration A and one with none, store A a
        // single time.
        fun save(items: List<PartChooserItem>) {
            // Only PART_ITEM entries carry a part to save, so other item types are dropped before
            // part() is read.
            items.filter { it.type() == PartChooserItem.PartChooserItemType.PART_ITEM }
                .mapNotNull { it.part().configuration() }
                .distinct()
                .forEach { layer.configurationStore().insertConfiguration(it) }
        }
    }
}
