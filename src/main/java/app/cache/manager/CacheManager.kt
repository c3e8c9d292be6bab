/*
 * Keeps one CacheLoader per CacheType and builds the API cache database and its bookkeeping
 * tables. getCache creates each loader the first time it is asked for, using that constant's
 * creator, and then returns the stored one. createTables creates every loader's table plus
 * refresh_dates, cache_state and TempRawData; it runs from onCreate on first setup, and from
 * isInRange on upgrade after a refresh has been queued. checkDownloadStatus compares the
 * remembered autolog and language with Model's, wipes stored data when they differ, and then uses
 * post-processing, pending files and the newest refresh timestamp to choose a CacheState. The
 * CoreHost accessors hand out the same loaders, cast to the types callers expect.
 */
package app.cache.manager

import app.core.ComponentAccess
import app.cart.store.StorageDatabase
import app.core.LockedDatabase
import app.database.tables.AssemblyConfigurationTable
import app.database.tables.AssemblyLinkTable
import app.database.tables.AssemblyLocationLinkTable
import app.database.tables.AssemblyLocationsTable
import app.database.tables.AssemblyThemeLinkTable
import app.database.tables.AssemblyThemeTable
import app.database.tables.CacheLoader
import app.database.tables.CatalogConfigurationsTable
import app.database.tables.CatalogLangLinksTable
import app.database.tables.CatalogTable
import app.database.tables.CategoryCaptureLinkTable
import app.database.tables.CategoryTable
import app.database.tables.CollectionsTable
import app.database.tables.CompaniesTable
import app.database.tables.DocumentTable
import app.database.tables.DressingConfigurationTable
import app.database.tables.DressingShadeLinkTable
import app.database.tables.DynamicFieldLinkTable
import app.database.tables.EcolixMatchingTable
import app.database.tables.EcolixOptionTable
import app.database.tables.FurVidLinkTable
import app.database.tables.FurnitureTable
import app.database.tables.FurnitureVariantsLinkTable
import app.database.tables.FurnitureVariantsTable
import app.database.tables.HomepageTable
import app.database.tables.LangTable
import app.database.tables.OptionItemsTable
import app.database.tables.OptionsTable
import app.database.tables.PhotoPointOfInformationTable
import app.database.tables.PointOfInformationTable
import app.database.tables.PredefinedProjectTable
import app.database.tables.PriceConfigurationLinkTable
import app.database.tables.PriceConfigurationTable
import app.database.tables.ProductSheetFieldTable
import app.database.tables.ServerCapturesTable
import app.database.tables.ShadeCategoriesTable
import app.database.tables.ShadeCategoryLinksTable
import app.database.tables.StructureTable
import app.database.tables.TagLinkTable
import app.database.tables.TagTable
import app.database.tables.ThemeLinkTable
import app.database.tables.ThemeTable
import app.database.tables.TrendTable
import app.database.tables.UserInfosTable
import app.database.tables.VersionTable
import app.database.tables.VideosTable
import app.database.tables.ZoneLinksTable
import app.database.tables.ZonesTable
import app.cache.accessory.AccessoryTable
import app.database.tables.ShadeTable
import app.cache.accessory2.AccessoryLocationTable
import app.cache.accessory2.AccessoryZoneTable
import app.cache.document.PhotoVersionTable
import app.cache.document.VideoVersionTable
import app.database.query.QueryBuilder
import app.database.query.TypedCursor
import app.core.sql.TempRawDataIndexes
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.catalog.tasks.UserInfoCache
import app.configuration.bridge.LoadDepth
import app.client.shared.core.datalayer.providers.CoreHost
import app.client.shared.core.datalayer.providers.cache.AccessorySource
import app.client.shared.core.datalayer.providers.cache.AssemblyLocationSource
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeDao
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeLinkGateway
import app.client.shared.core.datalayer.providers.cache.CacheTableListener
import app.client.shared.core.datalayer.providers.cache.CatalogQueries
import app.client.shared.core.datalayer.providers.cache.CategorySource
import app.client.shared.core.datalayer.providers.cache.CollectionSource
import app.client.shared.core.datalayer.providers.cache.DynamicFieldLinkSource
import app.client.shared.core.datalayer.providers.cache.EcolixOptionSource
import app.client.shared.core.datalayer.providers.cache.FurnitureRepository
import app.client.shared.core.datalayer.providers.cache.FurnitureVariantLinkSource
import app.client.shared.core.datalayer.providers.cache.FurnitureVideoLinkSource
import app.client.shared.core.datalayer.providers.cache.LangProvider
import app.client.shared.core.datalayer.providers.cache.OptionItemSource
import app.client.shared.core.datalayer.providers.cache.OptionSource
import app.client.shared.core.datalayer.providers.cache.PhotoVersionSource
import app.client.shared.core.datalayer.providers.cache.PredefinedProjectQueries
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationLinkSource
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationSource
import app.client.shared.core.datalayer.providers.cache.ProductSheetFieldSource
import app.client.shared.core.datalayer.providers.cache.ServerCaptureSource
import app.client.shared.core.datalayer.providers.cache.ShadeCategorySource
import app.client.shared.core.datalayer.providers.cache.ShadeSource
import app.client.shared.core.datalayer.providers.cache.StructureSource
import app.client.shared.core.datalayer.providers.cache.ThemeLinkSource
import app.client.shared.core.datalayer.providers.cache.ThemeSource
import app.client.shared.core.datalayer.providers.cache.UserInfosSource
import app.client.shared.core.datalayer.providers.cache.VersionSource
import app.client.shared.core.datalayer.providers.cache.ZoneLinkSource
import app.client.shared.core.datalayer.providers.cache.ZoneSource
import app.storage.query.IdSetQuery
import app.storage.query.NamedIdSetQuery
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import app.download.hasFilesToDownload
import kotlin.math.max
import kotlin.math.min

class CacheManager : LockedDatabase(), CoreHost {
    /**
     * Filled lazily by getCache, so a key is absent until its type is first requested.
     * createTables asks for every CacheType, so after it runs the map holds one loader per
     * constant, and later requests on this manager reuse that loader.
     */
    @JvmField
    val caches: HashMap<CacheType, CacheLoader> = HashMap<CacheType, CacheLoader>()

    /**
     * Each constant pairs an API endpoint with a factory that builds its loader for a given
     * manager. The factory passes either a DataType or null as the loader's second argument.
     */
    enum class CacheType(
        val endpoint: APIEndpoint,
        val creator: (cacheManager: CacheManager) -> CacheLoader
    ) {
        // DataTypes are not unique across constants: PHOTO_VERSIONS and VIDEO_VERSIONS both pass
        // ITEM_VERSIONS, and LOCATION_OVERRIDES and ZONE_OVERRIDES both pass TARGET_OVERRIDES. A
        // DataType therefore cannot be mapped back to a single constant.
        ACCESSORIES(
            APIEndpoint.ACCESSORIES,
            { cacheManager -> AccessoryTable(cacheManager, DataType.ACCESSORIES) }),
        ASSEMBLY_CONFIGURATIONS(APIEndpoint.ASSEMBLY_CONFIGURATIONS, { cacheManager ->
            AssemblyConfigurationTable(cacheManager, null)
        }),
        ASSEMBLY_LINKS(
            APIEndpoint.ASSEMBLY_LINKS,
            { cacheManager -> AssemblyLinkTable(cacheManager, null) }),
        ASSEMBLY_LOCATIONS(APIEndpoint.ASSEMBLY_LOCATIONS, { cacheManager ->
            AssemblyLocationsTable(cacheManager, DataType.ASSEMBLY_LOCATIONS)
        }),
        ASSEMBLY_LOCATION_LINKS(
            APIEndpoint.ASSEMBLY_LOCATION_LINKS, { cacheManager ->
                AssemblyLocationLinkTable(cacheManager, null)
            }),
        ASSEMBLY_THEMES(APIEndpoint.ASSEMBLY_THEMES, { cacheManager ->
            AssemblyThemeTable(cacheManager, DataType.ASSEMBLY_THEMES)
        }),
        ASSEMBLY_THEME_LINKS(
            APIEndpoint.ASSEMBLY_THEME_LINKS, { cacheManager ->
                AssemblyThemeLinkTable(cacheManager, DataType.ASSEMBLY_THEME_LINKS)
            }),
        CATALOGS(APIEndpoint.CATALOGS, { cacheManager -> CatalogTable(cacheManager, DataType.CATALOGS) }),
        CATALOG_CONFIGURATIONS(APIEndpoint.CATALOG_CONFIGURATIONS, { cacheManager ->
            CatalogConfigurationsTable(cacheManager, null)
        }),
        CATALOG_LANG_LINKS(APIEndpoint.CATALOG_LANG_LINKS, { cacheManager ->
            CatalogLangLinksTable(cacheManager, null)
        }),
        CATEGORIES(
            APIEndpoint.CATEGORIES,
            { cacheManager -> CategoryTable(cacheManager, DataType.CATEGORIES) }),
        CATEGORY_CAPTURE_LINK(APIEndpoint.CATEGORY_CAPTURES_LINKS, { cacheManager ->
            CategoryCaptureLinkTable(cacheManager, null)
        }),
        COLLECTIONS(APIEndpoint.COLLECTIONS, { cacheManager ->
            CollectionsTable(cacheManager, DataType.COLLECTIONS)
        }),
        COMPANIES(APIEndpoint.COMPANIES, { cacheManager -> CompaniesTable(cacheManager, null) }),
        DOCUMENTS(APIEndpoint.DOCUMENTS, { cacheManager ->
            DocumentTable(cacheManager, DataType.DOCUMENTS)
        }),
        DRESSING_CONFIGURATION(APIEndpoint.DRESSING_CONFIGURATION, { cacheManager ->
            DressingConfigurationTable(cacheManager, null)
        }),
        DRESSING_SHADE_LINKS(APIEndpoint.DRESSING_SHADE_LINKS, { cacheManager ->
            DressingShadeLinkTable(cacheManager, null)
        }),
        DYNAMIC_FIELD_LINK(APIEndpoint.DYNAMIC_FIELD_LINKS, { cacheManager ->
            DynamicFieldLinkTable(cacheManager, DataType.DYNAMIC_FIELD_LINKS)
        }),
        ECOLIX_CONFIGURATION_MATCHING(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING, { cacheManager ->
            EcolixMatchingTable(cacheManager, null)
        }),
        ECOLIX_OPTIONS(APIEndpoint.ECOLIX_OPTIONS, { cacheManager ->
            EcolixOptionTable(cacheManager, DataType.ECOLIX_OPTIONS)
        }),
        FURNITURES(
            APIEndpoint.FURNITURES,
            { cacheManager -> FurnitureTable(cacheManager, DataType.FURNITURES) }),
        FURNITURE_VARIANTS(
            APIEndpoint.FURNITURE_VARIANTS,
            { cacheManager -> FurnitureVariantsTable(cacheManager, null) }),
        FURNITURE_VARIANT_LINKS(APIEndpoint.FURNITURE_VARIANT_LINKS, { cacheManager ->
            FurnitureVariantsLinkTable(cacheManager, DataType.FURNITURE_VARIANT_LINKS)
        }),
        FURNITURE_VIDEO_LINKS(APIEndpoint.FURNITURE_VIDEO_LINKS, { cacheManager ->
            FurVidLinkTable(cacheManager, DataType.FURNITURE_VIDEO_LINKS)
        }),
        HOMEPAGES(APIEndpoint.HOMEPAGES, { cacheManager -> HomepageTable(cacheManager, null) }),
        LANGS(APIEndpoint.LANGS, { cacheManager -> LangTable(cacheManager, DataType.LANGS) }),
        LOCATION_OVERRIDES(APIEndpoint.LOCATION_OVERRIDES, { cacheManager ->
            AccessoryLocationTable(cacheManager, DataType.TARGET_OVERRIDES)
        }),
        OPTION(APIEndpoint.OPTIONS, { cacheManager -> OptionsTable(cacheManager, DataType.OPTIONS) }),
        OPTION_ITEM(APIEndpoint.OPTION_ITEM, { cacheManager ->
            OptionItemsTable(cacheManager, DataType.OPTION_ITEMS)
        }),
        PHOTO_VERSIONS(
            APIEndpoint.PHOTO_VERSION,
            { cacheManager -> PhotoVersionTable(cacheManager, DataType.ITEM_VERSIONS) }),
        POIS(APIEndpoint.POIS, { cacheManager -> PointOfInformationTable(cacheManager, null) }),
        PPOIS(APIEndpoint.PPOIS, { cacheManager ->
            PhotoPointOfInformationTable(cacheManager, null)
        }),
        PREDEFINED_PROJECT(APIEndpoint.PREDEFINED_PROJECT, { cacheManager ->
            PredefinedProjectTable(cacheManager, DataType.PREDEFINED_PROJECT)
        }),
        PRICE_CONFIGURATION(APIEndpoint.PRICE_CONFIGURATION, { cacheManager ->
            PriceConfigurationTable(cacheManager, DataType.PRICE_CONFIGURATIONS)
        }),
        PRICE_CONFIGURATION_LINK(APIEndpoint.PRICE_CONFIGURATION_LINK, { cacheManager ->
            PriceConfigurationLinkTable(cacheManager, DataType.PRICE_CONFIGURATION_LINKS)
        }),
        PRODUCT_SHEET_FIELD(APIEndpoint.PRODUCT_SHEET_FIELDS, { cacheManager ->
            ProductSheetFieldTable(cacheManager, DataType.PRODUCT_SHEET_FIELDS)
        }),
        SERVER_CAPTURES(APIEndpoint.SERVER_CAPTURES, { cacheManager ->
            ServerCapturesTable(cacheManager, DataType.SERVER_CAPTURES)
        }),
        SHADES(APIEndpoint.SHADES, { cacheManager -> ShadeTable(cacheManager, DataType.SHADES) }),
        SHADE_CATEGORIES(APIEndpoint.SHADE_CATEGORIES, { cacheManager -> ShadeCategoriesTable(cacheManager, DataType.SHADE_CATEGORIES) }),
        SHADE_CATEGORY_LINKS(APIEndpoint.SHADE_CATEGORY_LINKS, { cacheManager -> ShadeCategoryLinksTable(cacheManager, null) }),
        STRUCTURES(
            APIEndpoint.STRUCTURES,
            { cacheManager -> StructureTable(cacheManager, DataType.STRUCTURES) }),
        TAGS(APIEndpoint.TAGS, { cacheManager -> TagTable(cacheManager, null) }),
        TAG_LINKS(APIEndpoint.TAG_LINKS, { cacheManager -> TagLinkTable(cacheManager, null) }),
        THEMES(APIEndpoint.THEMES, { cacheManager -> ThemeTable(cacheManager, DataType.DRESSING_THEMES) }),
        THEME_LINKS(APIEndpoint.THEME_LINKS, { cacheManager ->
            ThemeLinkTable(cacheManager, DataType.DRESSING_THEME_LINKS)
        }),
        TRENDS(APIEndpoint.TRENDS, { cacheManager -> TrendTable(cacheManager, null) }),
        USER_INFOS(APIEndpoint.USER_INFOS, { cacheManager ->
            UserInfosTable(cacheManager, DataType.USER_INFOS)
        }),
        VERSION(APIEndpoint.VERSION, { cacheManager -> VersionTable(cacheManager, DataType.VERSION) }),
        VIDEOS(APIEndpoint.VIDEOS, { cacheManager -> VideosTable(cacheManager, null) }),
        VIDEO_VERSIONS(
            APIEndpoint.VIDEO_VERSIONS,
            { cacheManager -> VideoVersionTable(cacheManager, DataType.ITEM_VERSIONS) }),
        ZONES(APIEndpoint.ZONES, { cacheManager -> ZonesTable(cacheManager, DataType.ZONES) }),
        ZONE_LINKS(APIEndpoint.ZONE_LINKS, { cacheManager ->
            ZoneLinksTable(cacheManager, DataType.ZONE_LINKS)
        }),
        ZONE_OVERRIDES(APIEndpoint.ZONE_OVERRIDES, { cacheManager ->
            AccessoryZoneTable(cacheManager, DataType.TARGET_OVERRIDES)
        })
    }

    /**
     * True only when the caller forces it and the controller has cached JSON enabled. createTables
     * passes isForUpgrade here, so on first setup this is false and every loader table is created.
     */
    fun canUseCachedJson(isForced: Boolean): Boolean {
        return isForced && Model.controller().isCachedJsonEnabled()
    }

    /**
     * The creator runs only when the map has no entry for the type. Its result is stored, so every
     * later call for the same type on this manager returns that same instance.
     */
    fun getCache(cacheType: CacheType): CacheLoader {
        return caches.getOrPut(cacheType) { cacheType.creator(this) }
    }

    /**
     * First-time setup. Passing isForUpgrade false makes createTables create every loader table
     * and refresh_dates unconditionally, and the 0 version is never compared.
     */
    override fun onCreate() {
        createTables(false, 0)
    }

    /**
     * Initialize tables related to the API.
     */
    fun createTables(isForUpgrade: Boolean, oldVersion: Int) {
        // A loader's create() is skipped only when cached JSON is usable for this upgrade and the
        // loader's code, raised to at least 96, is not above oldVersion. Example: upgrading from
        // 100 with cached JSON enabled, code 98 gives max(96,98)=98, which is not above 100, so it
        // is skipped, while code 101 is created. Without cached JSON every table is created.
        for (tableType in CacheType.values()) {
            val table = getCache(tableType)
            if (!canUseCachedJson(isForUpgrade) || max(96, (table.code)) > oldVersion) {
                table.create()
            }
        }
        // refresh_dates is created on first setup or when upgrading from below 96. For example,
        // oldVersion 95 creates it and oldVersion 96 does not. Its timestamp index matches the
        // newest-first ordering used in getLastRefreshTimestamp.
        if (!isForUpgrade || 96 > oldVersion) {
            getDatabase().execSQL("CREATE TABLE refresh_dates (_id INTEGER PRIMARY KEY,table_name VARCHAR,timestamp INTEGER )")
            getDatabase().execSQL("CREATE INDEX refresh_dates_timestamp_idx ON refresh_dates(timestamp)")
        }
        // Clears the state held in CurrentStateHolder before cache_state is created below, so
        // nothing read before this call is kept there.
        CurrentStateHolder.currentState = null
        // Holds the API download and post-processing flags and the last JSON and estimated
        // document sizes. Unlike refresh_dates, this statement has no version condition and runs
        // on every call.
        getDatabase().execSQL(
            "CREATE TABLE cache_state (_id INTEGER PRIMARY KEY,is_api_download_finished BOOLEAN,is_post_process_finished BOOLEAN,last_json_size INTEGER,last_estimated_document_size INTEGER )"
        )

        // Temp raw data.
        getDatabase().execSQL(
            "CREATE TABLE TempRawData (_id INTEGER PRIMARY KEY,raw_long_1 INTEGER,raw_long_2 INTEGER,raw_long_3 INTEGER,raw_long_4 INTEGER,raw_long_5 INTEGER,raw_string_1 TEXT,raw_string_2 TEXT,raw_string_3 TEXT,raw_string_4 TEXT,raw_string_5 TEXT,raw_decimal_1 REAL,raw_decimal_2 REAL,raw_decimal_3 REAL,raw_decimal_4 REAL,raw_decimal_5 REAL,raw_boolean_1 BOOLEAN,raw_boolean_2 BOOLEAN,raw_boolean_3 BOOLEAN,raw_boolean_4 BOOLEAN,raw_boolean_5 BOOLEAN )"
        )
        // TempRawData offers five generic columns each of integer, text, real and boolean type.
        // Both indexes from TempRawDataIndexes are executed only after the table exists, so they
        // must stay after its CREATE statement.
        getDatabase().execSQL(TempRawDataIndexes.rawLongIndex)
        getDatabase().execSQL(TempRawDataIndexes.rawStringIndex)
    }

    /**
     * Handles an upgrade across a version range. It queues a refresh starting from first, then
     * creates tables as an upgrade from first, and it returns false in every case.
     */
    override fun isInRange(first: Int, last: Int): Boolean {
        enqueueRefresh(this, true, downloadFirst = true, fromVersion = first)
        createTables(true, first)
        return false
    }

    /**
     * Queues an [UpgradeTablesAction] on the given cache manager.
     */
    fun enqueueRefresh(
        cacheManager: CacheManager,
        useCache: Boolean,
        aType: CacheType? = null,
        downloadFirst: Boolean = false,
        fromVersion: Int = 0
    ) {
        // The UpgradeTablesAction is run through runInTransaction on the cacheManager argument,
        // not on this, with the arguments passed through in the action's own order. A null aType
        // leaves the type unset for the action.
        cacheManager.runInTransaction(
            UpgradeTablesAction(
                cacheManager,
                useCache,
                downloadFirst,
                fromVersion,
                aType
            )
        )
    }

    /**
     * @param downloadMode The download mode.
     *
     * @return The current state of the cache, which can be fine, outdated, needs files to download, etc.
     */
    fun checkDownloadStatus(downloadMode: LoadDepth, silently: Boolean): CacheState {
        // Holds the first state chosen by the completeness, autolog and language checks. All three
        // checks always run so that their side effects happen, and an earlier non-null value is
        // never overwritten by a later one.
        var currentDbStateEmpty: CacheState? = null

        // Detect if DB is complete or not.
        val dbState = CurrentStateHolder.get(this)
        // An incomplete API download fixes the result as EMPTY, but the autolog and language
        // checks below still run before it is returned.
        if (!dbState.isApiDownloadFinished) {
            currentDbStateEmpty = CacheState.EMPTY // DB not complete yet.
        }

        // Detect autologs changes.
        if (autolog == null) autolog =
            (DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache).autolog ?: Model.instance()
                .text(Strings.CREDENTIALS_AUTOLOG)
                ?.takeUnless { it.isBlank() }
        // On the first call the companion autolog is seeded from the stored user infos, or failing
        // that from Model's autolog text if it is not blank. oldAutolog is the value stored in the
        // database, and newAutolog is Model's current text, with blank treated as null.
        val oldAutolog = (DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache).autolog
        var newAutolog: String? = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
        if (newAutolog == null || newAutolog.isBlank()) newAutolog = null
        // Any difference from the remembered autolog makes the result EMPTY unless a state is
        // already set. Stored data is wiped only if the database held an autolog different from
        // the new one. Example: remembered a, stored a, Model now blank gives newAutolog null, so
        // a refresh is queued and the user storage is rebuilt.
        if (autolog != newAutolog) {
            autolog = newAutolog
            if (oldAutolog != null && oldAutolog != newAutolog) {
                // The refresh is queued with useCache true before the preferences storage is
                // rebuilt. ComponentAccess.instance and DataLayer.instance are dereferenced with
                // !!, so both must be set before this method runs.
                enqueueRefresh(this, true)
                // The user database is cleared by dropping and recreating its tables at once.
                ComponentAccess.instance!!.preferences.run {
                    runInTransaction {
                        // Every StorageDatabase.StorageType is dropped inside the same transaction
                        // as the onCreate call that follows.
                        StorageDatabase.StorageType.values().forEach { storageOf(it).dropTables() }
                        onCreate()
                    }
                }
            }
            // EMPTY is recorded only when nothing was chosen earlier, so the incomplete-download
            // EMPTY and this one cannot conflict.
            if (currentDbStateEmpty == null) currentDbStateEmpty = CacheState.EMPTY
        }

        // Detect language changes.
        // If old lang not defined yet,  we take DB's one.
        // If default lang not defined yet, we take model's one.
        if (languageCode == null) languageCode =
            (DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache).getLanguageCode()
        // Seeded once, from the stored user infos and otherwise from Model's language text. After
        // that, later calls compare against this remembered value.
        languageCode = languageCode ?: Model.instance().text(Strings.LANGUAGE_CODE)
        val oldLang = (DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache).getLanguageCode()
        // oldLang is the language stored in the database, and newLang is the one Model reports
        // now.
        val newLang = Model.instance().text(Strings.LANGUAGE_CODE)
        // The comparison ignores case, so en against EN is no change. Any change notifies the
        // controller and gives OUTDATED unless EMPTY was already chosen. Stored rows are deleted
        // only when the database held a different language.
        if (!newLang.equals(languageCode, ignoreCase = true)) {
            languageCode = newLang
            if (oldLang != null && !oldLang.equals(newLang, ignoreCase = true)) {
                // Clear user infos, cache state and refresh dates.
                getDatabase().deleteRows("user_infos", null)
                // The held state is cleared along with the cache_state rows, so the held copy does
                // not outlive its rows.
                CurrentStateHolder.currentState = null
                getDatabase().deleteRows("cache_state", null)
                // With refresh_dates empty, getLastRefreshTimestamp returns 0 until a new refresh
                // is recorded, which makes the age checks below treat the cache as very old.
                getDatabase().deleteRows("refresh_dates", null)
            }
            Model.controller().onLanguageChanged()
            if (currentDbStateEmpty == null) currentDbStateEmpty = CacheState.OUTDATED
        }
        // A state from any of the three checks above is returned before post-processing, pending
        // files or cache age are looked at.
        if (currentDbStateEmpty != null) return currentDbStateEmpty

        // Detect if post-processing is finished.
        if (!dbState.isPostProcessFinished) {
            // Post-processing that has not finished outranks pending files and age, so those
            // checks are reached only with a fully processed cache.
            return CacheState.NEEDS_POST_PROCESS
        }

        // Suggest to download items if required.
        if (DataLayer.instance!!.downloadManager().hasFilesToDownload(downloadMode, silently)) {
            // Files pending for the requested mode take priority over the age-based OUTDATED and
            // refresh checks below.
            return CacheState.FILES_TO_DOWNLOAD
        }

        // Get last refresh date.
        val deltaT = System.currentTimeMillis() - getLastRefreshTimestamp(null) * 1000L

        // Define outdated cache delay.
        var outdatedDelay: Long = ModelConfiguration.daysBeforeOutdatedCache
        // When the caller asks for less than LoadDepth.ALL but files for ALL are pending, the
        // outdated delay is capped at 7 days, or set to 7 if the configured delay is zero or
        // negative. Example: configured 30 becomes 7, configured 3 stays 3, and configured 0
        // becomes 7.
        if (downloadMode != LoadDepth.ALL && DataLayer.instance!!.downloadManager().hasFilesToDownload(LoadDepth.ALL, silently)) {
            // We can override min outdated delay.
            val minOutdatedCacheDelay: Long = 7
            if (outdatedDelay > 0L) {
                outdatedDelay = min(outdatedDelay, minOutdatedCacheDelay)
            } else {
                outdatedDelay = minOutdatedCacheDelay
            }
        }

        // Check if outdated.
        val outdatedDelayInMillis: Long = outdatedDelay * 24 * 3600 * 1000
        // A delay under one millisecond, meaning zero or negative days, turns the outdated check
        // off. Example: 7 days is 7*24*3600*1000 = 604800000 ms, so a last refresh 8 days ago
        // returns OUTDATED.
        if (outdatedDelayInMillis >= 1L && deltaT > outdatedDelayInMillis) {
            return CacheState.OUTDATED
        }

        // Not outdated.
        // Just suggest refresh if refresh date is reached or systematic update suggestion is enabled.
        val suggestionRefreshDelayInMiliis: Long =
            ModelConfiguration.daysBeforeRefreshSuggestion * 24 * 3600 * 1000
        // Past the suggestion delay, or always when systematic suggestion is enabled, the result
        // is REFRESH_RECOMMANDED; otherwise it is OK. There is no zero guard here, so a zero-day
        // suggestion delay recommends a refresh whenever any time has passed.
        return if (deltaT > suggestionRefreshDelayInMiliis || ModelConfiguration.isSystematicUpdateSuggestionEnabled) {
            CacheState.REFRESH_RECOMMANDED
        } else {
            CacheState.OK
        }
    }

    /**
     * @param tableName The name of the Table to check.
     * @return The list of IDs contained in a table.
     */
    fun getIdsFromTable(tableName: String): List<Long> {
        val query = QueryBuilder(20)
        val cursor: DbCursor
        // The documents table is read from internal_id rather than _id, and only rows matching one
        // InternalType value are kept. Every other table returns all of its _id values.
        if (tableName == "documents") {
            query.selectColumns(tableName, false, "internal_id")
            query.fromTables(tableName)
            query.whereEqualsString(
                "documents",
                "internal_type",
                InternalType.TALREREL.value()
            )
            cursor = getDatabase().queryRows(query.toString(), TypedCursor.ColumnType.LONG)
        } else {
            query.selectColumns(tableName, false, "_id")
            query.fromTables(tableName)
            cursor = getDatabase().queryRows(query.toString(), TypedCursor.ColumnType.LONG)
        }
        val ids = ArrayList<Long>()
        // Each row's first column is read with !!, so a null id throws; use still closes the
        // cursor in that case. An empty table gives an empty list.
        cursor.use { c -> while (c.moveToNext()) ids.add(c.getLongOrNull(0)!!) }
        return ids
    }

    /**
     * @param tableName The table to check, or null for all tables.
     * @return The latest refresh timestamp, or 0 if there is none.
     */
    fun getLastRefreshTimestamp(tableName: String?): Long {
        val queryBuilder = QueryBuilder(30)
        queryBuilder.selectColumns("refresh_dates", false, "timestamp")
        queryBuilder.fromTables("refresh_dates")
        // With a null tableName no filter is added, so the result is the newest refresh across all
        // tables. checkDownloadStatus relies on this form.
        if (tableName != null) queryBuilder.whereEqualsString(
            "refresh_dates",
            "table_name",
            tableName
        )
        // Descending order puts the newest timestamp first, and only that first row is read.
        queryBuilder.orderBy("refresh_dates", "timestamp", QueryBuilder.SortOrder.DESC)
        val cursor = getDatabase().queryRows(queryBuilder.toString(), TypedCursor.ColumnType.LONG)
        // No row at all gives 0, which callers treat as a cache that was never refreshed.
        return cursor.use { c -> if (c.moveToNext()) c.getLongOrZero(0) else 0L }
    }

    fun loadSafely(downloadFirst: Boolean, cacheType: CacheType?, errorHandler: ProjectCallback<in Throwable>) {
        try {
            // An Exception thrown by enqueueRefresh is handed to errorHandler instead of
            // propagating. Errors, which are not Exceptions, still propagate.
            enqueueRefresh(this, downloadFirst, cacheType)
        } catch (e: Exception) {
            errorHandler.call(e)
        }
    }

    /**
     * Each accessor fetches the shared loader through getCache and casts it to that constant's
     * concrete table class. If a factory is changed to build a different class, the matching cast
     * throws ClassCastException, so the factory and its accessor must change together.
     */
    override fun zones(): ZoneSource =
        getCache(CacheType.ZONES) as ZonesTable

    override fun zoneLinks(): ZoneLinkSource =
        getCache(CacheType.ZONE_LINKS) as ZoneLinksTable

    override fun options(): OptionSource =
        getCache(CacheType.OPTION) as OptionsTable

    override fun shadeCategories(): ShadeCategorySource =
        getCache(CacheType.SHADE_CATEGORIES) as ShadeCategoriesTable

    override fun shades(): ShadeSource =
        getCache(CacheType.SHADES) as ShadeTable

    override fun themes(): ThemeSource =
        getCache(CacheType.THEMES) as ThemeTable

    override fun themeLinks(): ThemeLinkSource =
        getCache(CacheType.THEME_LINKS) as ThemeLinkTable

    override fun categories(): CategorySource =
        getCache(CacheType.CATEGORIES) as CategoryTable

    /**
     * Exposed only as IdSetQuery, the narrower query type this caller needs, rather than as a
     * source interface.
     */
    override fun locationOverrides(): IdSetQuery =
        getCache(CacheType.LOCATION_OVERRIDES) as AccessoryLocationTable

    override fun accessories(): AccessorySource =
        getCache(CacheType.ACCESSORIES) as AccessoryTable

    /**
     * Exposed as NamedIdSetQuery, although ZONE_OVERRIDES is built with the same DataType as
     * LOCATION_OVERRIDES.
     */
    override fun zoneOverrides(): NamedIdSetQuery =
        getCache(CacheType.ZONE_OVERRIDES) as AccessoryZoneTable

    override fun furnitureVariantLinks(): FurnitureVariantLinkSource =
        getCache(CacheType.FURNITURE_VARIANT_LINKS) as FurnitureVariantsLinkTable

    override fun furnitures(): FurnitureRepository =
        getCache(CacheType.FURNITURES) as FurnitureTable

    override fun furnitureVideoLinks(): FurnitureVideoLinkSource =
        getCache(CacheType.FURNITURE_VIDEO_LINKS) as FurVidLinkTable

    override fun structures(): StructureSource =
        getCache(CacheType.STRUCTURES) as StructureTable

    override fun assemblyLocations(): AssemblyLocationSource =
        getCache(CacheType.ASSEMBLY_LOCATIONS) as AssemblyLocationsTable

    override fun photoVersions(): PhotoVersionSource =
        getCache(CacheType.PHOTO_VERSIONS) as PhotoVersionTable

    /**
     * Cast straight to the LangProvider interface rather than to LangTable, so any loader
     * implementing it passes the cast.
     */
    override fun langs(): LangProvider =
        getCache(CacheType.LANGS) as LangProvider

    override fun userInfos(): UserInfosSource =
        getCache(CacheType.USER_INFOS) as UserInfosTable

    override fun documents(): CacheTableListener =
        getCache(CacheType.DOCUMENTS) as DocumentTable

    override fun serverCaptures(): ServerCaptureSource =
        getCache(CacheType.SERVER_CAPTURES) as ServerCapturesTable

    override fun assemblyThemeLinks(): AssemblyThemeLinkGateway =
        getCache(CacheType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkTable

    /**
     * Only marks post-processing as finished in the held cache state. This method itself drops no
     * tables and deletes no rows.
     */
    override fun resetDatabase() {
        CurrentStateHolder.update(this, isPostProcessFinished = true)
    }

    override fun version(): VersionSource =
        getCache(CacheType.VERSION) as VersionTable

    /**
     * Cast directly to the PredefinedProjectQueries interface, unlike most accessors, which cast
     * to a concrete table class first.
     */
    override fun predefinedProjects(): PredefinedProjectQueries =
        getCache(CacheType.PREDEFINED_PROJECT) as PredefinedProjectQueries
    override fun priceConfigurations(): PriceConfigurationSource =
        getCache(CacheType.PRICE_CONFIGURATION) as PriceConfigurationTable
    override fun priceConfigurationLinks(): PriceConfigurationLinkSource =
        getCache(CacheType.PRICE_CONFIGURATION_LINK) as PriceConfigurationLinkTable
    override fun dynamicFieldLinks(): DynamicFieldLinkSource =
        getCache(CacheType.DYNAMIC_FIELD_LINK) as DynamicFieldLinkTable
    override fun productSheetFields(): ProductSheetFieldSource =
        getCache(CacheType.PRODUCT_SHEET_FIELD) as ProductSheetFieldTable
    override fun ecolixOptions(): EcolixOptionSource =
        getCache(CacheType.ECOLIX_OPTIONS) as EcolixOptionTable
    override fun catalogs(): CatalogQueries =
        getCache(CacheType.CATALOGS) as CatalogTable
    override fun optionItems(): OptionItemSource =
        getCache(CacheType.OPTION_ITEM) as OptionItemsTable
    override fun assemblyThemes(): AssemblyThemeDao =
        getCache(CacheType.ASSEMBLY_THEMES) as AssemblyThemeTable
    /**
     * Typed as PhotoVersionSource, the same interface photoVersions returns, but backed by the
     * VIDEO_VERSIONS loader.
     */
    override fun videoVersions(): PhotoVersionSource =
        getCache(CacheType.VIDEO_VERSIONS) as VideoVersionTable
    override fun collections(): CollectionSource =
        getCache(CacheType.COLLECTIONS) as CollectionsTable

    /**
     * Shared by every CacheManager in the process rather than held per instance.
     * checkDownloadStatus seeds both values on first use, replaces them when Model reports a
     * change, and compares later Model values against them.
     */
    companion object {
        @JvmField
        var autolog: String? = null
        @JvmField
        var languageCode: String? = null
    }
}
