/*
 * Maintains the local catalogs table: it declares a 73-column schema with an index on company_id,
 * empties or drops the table on load, turns each catalog item from the API into one row, and
 * answers two read queries. Rows enter through fetchRows, where CatalogMapper picks translated
 * values using the catalog's language links, its default language and the user's language, then
 * wraps the single row in a TableBatch for the catalogs table. queryCatalogs reads rows back with
 * a column type list that must stay in step with Catalog.create(). selectConfigurationsByCatalog
 * reads currency and cart URL from the catalog_configurations table. The schema, the queries and
 * the mapper all take their column names from the private Catalog and CatalogConfiguration
 * objects.
 */
package app.database.tables

import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.catalog.tasks.UserInfoCache
import app.client.shared.core.datalayer.providers.cache.CatalogQueries
import app.client.shared.core.datalayer.providers.cache.CatalogQueries.CatalogForeignKeyType
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import app.text.util.PhotoStyle
import app.util.ResourceHelper
import com.google.common.base.Joiner
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.TranslationAvailableLanguage
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Table of the local database holding the catalogs.
 */
internal class CatalogTable internal constructor(cacheManager: CacheManager, dataType: DataType) : CacheLoader(cacheManager, dataType), CatalogQueries {
    /**
     * Returns a new empty list on every read, so the catalogs table reports no linked tables.
     */
    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Builds one SELECT on the catalogs table and narrows it by a category, a catalog id, both or
     * neither. The result is a typed cursor whose column types are listed below.
     */
    override fun queryCatalogs(catalogId: Long?, foreignKey: Pair2<CatalogForeignKeyType?, Long?>?): DbCursor? {
        val query = QueryBuilder(400)
        query.selectColumns(CatalogTable.Catalog.TABLE_NAME, true)
        query.fromTables(CatalogTable.Catalog.TABLE_NAME)

        // A foreign key inner-joins catalogs to categories on categories.catalog_id =
        // catalogs._id. A catalog with no matching category row is therefore left out of the
        // result.
        if (foreignKey != null) {
            query.innerJoin(QueryBuilder.JoinCondition("categories", "catalog_id", CatalogTable.Catalog.TABLE_NAME, CatalogTable.Catalog.ID))
            // Only CATEGORY_ID is handled. Any other type, including a null first value, throws
            // IllegalArgumentException before any SQL runs.
            when (foreignKey.first) {
                CatalogForeignKeyType.CATEGORY_ID -> {
                    // Filters on the category row's own _id, so only the catalog that row points
                    // to can match. The id comes from foreignKey.second.
                    query.whereEquals("categories", "_id", foreignKey.second)
                }
                else -> throw IllegalArgumentException("Unknow catalog foreign key type !")
            }
        }

        // A null catalogId adds no filter. With both arguments null, the query has no WHERE
        // condition and covers every catalog row.
        if (catalogId != null) {
            query.whereEquals(CatalogTable.Catalog.TABLE_NAME, CatalogTable.Catalog.ID, catalogId)
        }

        // Holds one type per column, in the order Catalog.create() declares the 73 columns: id, 15
        // mixed text/company id, two category ids, two flags, the price coefficient, 10 options,
        // 11 parametric sizes, 13 orders, 7 enabled/name pairs, then measurement system, two
        // languages and cart URL. Adding or moving a column means editing this list as well.
        return contentStore.queryRows(query.toString(),
            ColumnType.LONG,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.INT, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.LONG, ColumnType.LONG, ColumnType.BOOLEAN, ColumnType.BOOLEAN, ColumnType.BIG_DECIMAL,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL, ColumnType.BIG_DECIMAL,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.STRING,
            ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.BOOLEAN,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING
        )
    }

    override val tableName: String
        get() = Catalog.TABLE_NAME

    override fun create() {
        // Schema statements are sent through execSQL; the table is created before its index
        // because the index refers to its company_id column.
        contentStore.execSQL(CatalogTable.Catalog.create())
        contentStore.execSQL(CatalogTable.Catalog.createIndexes())
    }

    /**
     * Clears the table before a new load. recreate chooses between dropping the whole table and
     * deleting its rows.
     */
    override fun load(recreate: Boolean) {
        if (recreate) {
            // Sends the DROP prefix together with the table name through the helper. Because DROP
            // uses IF EXISTS, running it on a missing table does not fail.
            ResourceHelper.execSQL(Catalog.DROP, Catalog.TABLE_NAME, contentStore)
        } else {
            // Keeps the table and its index and calls deleteRows with no row filter.
            contentStore.deleteRows(Catalog.TABLE_NAME, null)
        }
    }

    /**
     * Maps each emitted API item to exactly one TableBatch. RxJava map is lazy, so the mapper runs
     * only once the result is subscribed, and any exception it throws ends the stream with an
     * error.
     */
    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(CatalogMapper)
    }

    /**
     * Reads currency and cart_url for one catalog from the catalog_configurations table, not from
     * the catalogs table's own columns of the same names.
     */
    override fun selectConfigurationsByCatalog(catalogId: Long): DbCursor? {
        val query = QueryBuilder(400)
        query.selectColumns(CatalogTable.CatalogConfiguration.TABLE_NAME, true, CatalogTable.CatalogConfiguration.CURRENCY, CatalogTable.CatalogConfiguration.CART_URL)
        query.fromTables(CatalogTable.CatalogConfiguration.TABLE_NAME)
        query.whereEquals(CatalogTable.CatalogConfiguration.TABLE_NAME, CatalogTable.CatalogConfiguration.CATALOG_ID, catalogId)
        // The two STRING types match, in order, the CURRENCY and CART_URL columns passed to
        // selectColumns.
        return contentStore.queryRows(
            query.toString(),
            ColumnType.STRING, ColumnType.STRING
        )
    }

    /**
     * Table descriptor for the catalogs table.
     */
    private object Catalog {
        /**
         * Serves as the table name in the schema, both drop and delete paths, the index name and
         * every TableBatch the mapper builds.
         */
        @JvmField
        val TABLE_NAME: String = "catalogs"

        /**
         * Integer primary key, filled from the API field "id".
         */
        @JvmField
        val ID: String = "_id"

        @JvmField
        val NAME: String = "name"

        @JvmField
        val SHORT_NAME: String = "short_name"

        @JvmField
        val DESCRIPTION: String = "description"

        /**
         * Holds a comma-joined list of the known furniture description tabs. It is an empty string
         * when none are known.
         */
        @JvmField
        val FURNITURE_DESCRIPTION_TABS: String = "furniture_description_tabs"

        /**
         * Always holds a Mode3d server value. A missing API field becomes USE_COMPANY_VALUE.
         */
        @JvmField
        val VISUALIZATION_MODE: String = "visualization_mode"

        /**
         * Indexed by createIndexes().
         */
        @JvmField
        val COMPANY_ID: String = "company_id"

        @JvmField
        val CATALOG_PHOTO_STYLE: String = "catalog_photo_style"

        /**
         * Filled from "photo_scale_policy" without any prefix being stripped, unlike the other
         * photo style columns.
         */
        @JvmField
        val PHOTO_SYTLE: String = "photo_style"

        @JvmField
        val ACCESSORIES_PHOTO_STYLE: String = "accessories_photo_style"

        @JvmField
        val SHADES_PHOTO_STYLE: String = "shades_photo_style"

        @JvmField
        val SHADE_CATEGORIES_PHOTO_STYLE: String = "shade_categories_photo_style"

        @JvmField
        val X: String = "x"

        @JvmField
        val Y: String = "y"

        @JvmField
        val Z: String = "z"

        /**
         * Never null after mapping, because the mapper starts from the app's default currency
         * text.
         */
        @JvmField
        val CURRENCY: String = "currency"

        @JvmField
        val PRIMARY_CATEGORY: String = "primary_category"

        @JvmField
        val SECONDARY_CATEGORY: String = "secondary_category"

        @JvmField
        val DATASHEET: String = "datasheet"

        @JvmField
        val EXTENDED_CELLS: String = "extended_cells"

        /**
         * Stored as REAL. It becomes 1.0 when no value is found.
         */
        @JvmField
        val PRICE_COEFFICIENT: String = "price_coefficient"

        @JvmField
        val OPTION_STRING_1: String = "option_string_1"

        @JvmField
        val OPTION_STRING_2: String = "option_string_2"

        @JvmField
        val OPTION_STRING_3: String = "option_string_3"

        @JvmField
        val OPTION_STRING_4: String = "option_string_4"

        @JvmField
        val OPTION_STRING_5: String = "option_string_5"

        /**
         * Declared TEXT and read back as STRING even though the names say number. The mapper
         * copies the API strings as they are.
         */
        @JvmField
        val OPTION_NUMBER_1: String = "option_number_1"

        @JvmField
        val OPTION_NUMBER_2: String = "option_number_2"

        @JvmField
        val OPTION_NUMBER_3: String = "option_number_3"

        @JvmField
        val OPTION_NUMBER_4: String = "option_number_4"

        @JvmField
        val OPTION_NUMBER_5: String = "option_number_5"

        /**
         * The 11 parametric columns are REAL and are read back as BIG_DECIMAL by queryCatalogs.
         */
        @JvmField
        val PARAMETRIC_DEPTH_DEFAULT: String = "parametric_depth_default"

        @JvmField
        val PARAMETRIC_DEPTH_MAX: String = "parametric_depth_max"

        @JvmField
        val PARAMETRIC_DEPTH_MIN: String = "parametric_depth_min"

        @JvmField
        val PARAMETRIC_HEIGHT_DEFAULT: String = "parametric_height_default"

        @JvmField
        val PARAMETRIC_HEIGHT_MAX: String = "parametric_height_max"

        @JvmField
        val PARAMETRIC_HEIGHT_MIN: String = "parametric_height_min"

        @JvmField
        val PARAMETRIC_WIDTH_DEFAULT: String = "parametric_width_default"

        @JvmField
        val PARAMETRIC_WIDTH_MAX: String = "parametric_width_max"

        @JvmField
        val PARAMETRIC_WIDTH_MIN: String = "parametric_width_min"

        @JvmField
        val PARAMETRIC_DOOR_MAX_WIDTH: String = "parametric_door_max_width"

        @JvmField
        val PARAMETRIC_DOOR_MIN_WIDTH: String = "parametric_door_min_width"

        /**
         * The 13 order columns hold sort order text written through
         * ResourceHelper.putStringAndSortOrder. The zone order is the exception: it is written by
         * putStringAndFetchBoolean.
         */
        @JvmField
        val ACCESSORY_ORDER: String = "accessory_order"

        @JvmField
        val LOCATION_ORDER: String = "location_order"

        @JvmField
        val ASSEMBLY_THEME_ORDER: String = "assembly_theme_order"

        @JvmField
        val CAPTURE_ORDER: String = "capture_order"

        @JvmField
        val CATEGORY_ORDER: String = "category_order"

        @JvmField
        val DRESSING_THEME_ORDER: String = "dressing_theme_order"

        @JvmField
        val FURNITURE_ORDER: String = "furniture_order"

        @JvmField
        val FURNITURE_VARIANT_ORDER: String = "furniture_variant_order"

        @JvmField
        val SHADE_ORDER: String = "shade_order"

        @JvmField
        val SHADE_CATEGORY_ORDER: String = "shade_category_order"

        @JvmField
        val TAG_ORDER: String = "tag_order"

        @JvmField
        val VIDEO_ORDER: String = "video_order"

        @JvmField
        val ZONE_ORDER: String = "zone_order"

        /**
         * Each of the seven *_SEARCH_ENABLED columns is paired with the *_SEARCH_NAME column that
         * follows it. The schema and the type list in queryCatalogs both keep them alternating.
         */
        @JvmField
        val X_SEARCH_ENABLED: String = "x_search_enabled"

        @JvmField
        val X_SEARCH_NAME: String = "x_search_name"

        @JvmField
        val Y_SEARCH_ENABLED: String = "y_search_enabled"

        @JvmField
        val Y_SEARCH_NAME: String = "y_search_name"

        @JvmField
        val Z_SEARCH_ENABLED: String = "z_search_enabled"

        @JvmField
        val Z_SEARCH_NAME: String = "z_search_name"

        @JvmField
        val NAME_SEARCH_ENABLED: String = "name_search_enabled"

        @JvmField
        val NAME_SEARCH_NAME: String = "name_search_name"

        @JvmField
        val REFERENCE_SEARCH_ENABLED: String = "reference_search_enabled"

        @JvmField
        val REFERENCE_SEARCH_NAME: String = "reference_search_name"

        @JvmField
        val COLLECTION_SEARCH_ENABLED: String = "collection_search_enabled"

        @JvmField
        val COLLECTION_SEARCH_NAME: String = "collection_search_name"

        @JvmField
        val PROVIDER_SEARCH_ENABLED: String = "provider_search_enabled"

        @JvmField
        val PROVIDER_SEARCH_NAME: String = "provider_search_name"

        /**
         * The only NOT NULL column besides the key. The mapper always writes a value here, falling
         * back to METRIC.
         */
        @JvmField
        val MEASUREMENT_SYSTEM: String = "measurement_system"

        /**
         * Holds choice.preferredLanguage() from TranslationChoice, next to its fallback below.
         */
        @JvmField
        val LANGUAGE_PREFERRED: String = "language_preferred"

        @JvmField
        val LANGUAGE_FALLBACK: String = "language_fallback"

        /**
         * Filled from the translated "cart_url" value. A separate cart_url exists in
         * catalog_configurations.
         */
        @JvmField
        val CART_URL: String = "cart_url"

        /**
         * Column order here fixes the positions that queryCatalogs' type list relies on. Every
         * column is nullable except _id and measurement_system.
         */
        fun create(): String {
            return "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY," +
                    NAME + " TEXT," +
                    SHORT_NAME + " TEXT," +
                    DESCRIPTION + " TEXT," +
                    FURNITURE_DESCRIPTION_TABS + " TEXT," +
                    VISUALIZATION_MODE + " TEXT," +
                    COMPANY_ID + " INTEGER," +
                    CATALOG_PHOTO_STYLE + " TEXT," +
                    PHOTO_SYTLE + " TEXT," +
                    ACCESSORIES_PHOTO_STYLE + " TEXT," +
                    SHADES_PHOTO_STYLE + " TEXT," +
                    SHADE_CATEGORIES_PHOTO_STYLE + " TEXT," +
                    X + " TEXT," +
                    Y + " TEXT," +
                    Z + " TEXT," +
                    CURRENCY + " TEXT," +
                    PRIMARY_CATEGORY + " INTEGER," +
                    SECONDARY_CATEGORY + " INTEGER," +
                    DATASHEET + " BOOLEAN," +
                    EXTENDED_CELLS + " BOOLEAN," +
                    PRICE_COEFFICIENT + " REAL," +
                    OPTION_STRING_1 + " TEXT," +
                    OPTION_STRING_2 + " TEXT," +
                    OPTION_STRING_3 + " TEXT," +
                    OPTION_STRING_4 + " TEXT," +
                    OPTION_STRING_5 + " TEXT," +
                    OPTION_NUMBER_1 + " TEXT," +
                    OPTION_NUMBER_2 + " TEXT," +
                    OPTION_NUMBER_3 + " TEXT," +
                    OPTION_NUMBER_4 + " TEXT," +
                    OPTION_NUMBER_5 + " TEXT," +
                    PARAMETRIC_DEPTH_DEFAULT + " REAL," +
                    PARAMETRIC_DEPTH_MAX + " REAL," +
                    PARAMETRIC_DEPTH_MIN + " REAL," +
                    PARAMETRIC_HEIGHT_DEFAULT + " REAL," +
                    PARAMETRIC_HEIGHT_MAX + " REAL," +
                    PARAMETRIC_HEIGHT_MIN + " REAL," +
                    PARAMETRIC_WIDTH_DEFAULT + " REAL," +
                    PARAMETRIC_WIDTH_MAX + " REAL," +
                    PARAMETRIC_WIDTH_MIN + " REAL," +
                    PARAMETRIC_DOOR_MAX_WIDTH + " REAL," +
                    PARAMETRIC_DOOR_MIN_WIDTH + " REAL," +
                    ACCESSORY_ORDER + " TEXT," +
                    LOCATION_ORDER + " TEXT," +
                    ASSEMBLY_THEME_ORDER + " TEXT," +
                    CAPTURE_ORDER + " TEXT," +
                    CATEGORY_ORDER + " TEXT," +
                    DRESSING_THEME_ORDER + " TEXT," +
                    FURNITURE_ORDER + " TEXT," +
                    FURNITURE_VARIANT_ORDER + " TEXT," +
                    SHADE_ORDER + " TEXT," +
                    SHADE_CATEGORY_ORDER + " TEXT," +
                    TAG_ORDER + " TEXT," +
                    VIDEO_ORDER + " TEXT," +
                    ZONE_ORDER + " TEXT," +
                    X_SEARCH_ENABLED + " BOOLEAN," +
                    X_SEARCH_NAME + " TEXT," +
                    Y_SEARCH_ENABLED + " BOOLEAN," +
                    Y_SEARCH_NAME + " TEXT," +
                    Z_SEARCH_ENABLED + " BOOLEAN," +
                    Z_SEARCH_NAME + " TEXT," +
                    NAME_SEARCH_ENABLED + " BOOLEAN," +
                    NAME_SEARCH_NAME + " TEXT," +
                    REFERENCE_SEARCH_ENABLED + " BOOLEAN," +
                    REFERENCE_SEARCH_NAME + " TEXT," +
                    COLLECTION_SEARCH_ENABLED + " BOOLEAN," +
                    COLLECTION_SEARCH_NAME + " TEXT," +
                    PROVIDER_SEARCH_ENABLED + " BOOLEAN," +
                    PROVIDER_SEARCH_NAME + " TEXT," +
                    MEASUREMENT_SYSTEM + " TEXT NOT NULL," +
                    LANGUAGE_PREFERRED + " TEXT," +
                    LANGUAGE_FALLBACK + " TEXT," +
                    CART_URL + " TEXT " +
                    ")"
        }

        /**
         * Ends with a space so the table name can be appended. It is passed with TABLE_NAME to
         * ResourceHelper.execSQL.
         */
        @JvmField
        val DROP: String = "DROP TABLE IF EXISTS "

        @JvmField
        val INDEX_COMPANY_ID_SUFFIX: String = "_company_id_idx"

        /**
         * Evaluates to "catalogs_company_id_idx".
         */
        @JvmField
        val INDEX_COMPANY_ID: String = TABLE_NAME + INDEX_COMPANY_ID_SUFFIX

        /**
         * Creates index for catalog table.
         */
        fun createIndexes(): String {
            // Produces "CREATE INDEX catalogs_company_id_idx ON catalogs(company_id ASC)". It must
            // run after create(), since the table must exist first.
            return "CREATE INDEX " + INDEX_COMPANY_ID + " ON " + TABLE_NAME + "(" + COMPANY_ID + " ASC)"
        }
    }

    /**
     * Column names used only by selectConfigurationsByCatalog. This class declares no schema for
     * that table.
     */
    private object CatalogConfiguration {
        @JvmField
        val TABLE_NAME: String = "catalog_configurations"

        @JvmField
        val CATALOG_ID: String = "catalog_id"

        @JvmField
        val CURRENCY: String = "currency"

        @JvmField
        val CART_URL: String = "cart_url"
    }

    /**
     * Maps a catalog received from the API to a row of the catalogs table.
     */
    private object CatalogMapper : Function<TypedValues, TableBatch> {
        /**
         * Builds one catalogs row from one API item. It reads plain fields straight from e and
         * translatable fields through a resolver built from the language choice. A missing "id"
         * makes the !! below throw NullPointerException, which fails the stream.
         */
        override fun apply(e: TypedValues): TableBatch {
            val catalog: ContentValueMaps = ContentValueMaps()
            val values: MutableList<ContentValueMaps> = ArrayList()

            // Mapping for translations.
            val catalogId: Long = e.getLong("id")!!
            // The default language id is optional. When it is absent, or no language row matches
            // it, defaultLang stays null.
            val defaultLangId: Long? = e.getLong("default_lang_id")
            var defaultLang: String? = null
            if (defaultLangId != null) {
                // Takes column 1 of the first matching language row as the default language
                // string. use closes the cursor even when reading throws.
                defaultLang = DataLayer.instance!!.provider.getSqlRegistry().langs()
                    .getLangsByIds(setOf(defaultLangId)).use { cursor -> if (cursor.moveToNext()) cursor.getString(1) else null }
            }

            // A single registry reference serves both language queries below.
            val langData = DataLayer.instance!!.provider.getSqlRegistry().langs()
            // Collects non-null language ids without duplicates, in first-seen order, for the
            // single name lookup that follows.
            val languageIds: MutableSet<Long> = LinkedHashSet<Long>()
            // Keeps every link row, including those whose language id is null, as (column 0,
            // column 1) pairs in cursor order.
            val availableLanguageIds: MutableList<Pair<Long?, Long?>> = ArrayList<Pair<Long?, Long?>>()

            // Reads the language links of this catalog. The mapper therefore depends on the
            // language tables being filled before catalogs are mapped.
            langData.getCatalogLangLinks(catalogId).use { cursor ->
                while (cursor.moveToNext()) {
                    val langId: Long? = cursor.getLongOrNull(0)
                    if (langId != null) {
                        languageIds.add(langId)
                    }

                    // Column 1 is carried unchanged as the second value of
                    // TranslationAvailableLanguage.
                    availableLanguageIds.add(Pair<Long?, Long?>(langId, cursor.getLongOrNull(1)))
                }
            }

            val availableLanguageNames: MutableMap<Long?, String?> = LinkedHashMap<Long?, String?>()

            langData.getLangsByIds(languageIds).use { cursor ->
                while (cursor.moveToNext()) {
                    // Maps language id to name. A null id becomes key 0 and a null name becomes an
                    // empty string, and a repeated id keeps the last name read.
                    availableLanguageNames.put(cursor.getLongOrZero(0), cursor.getStringOrEmpty(1))
                }
            }

            val availableLanguages: MutableList<TranslationAvailableLanguage> = ArrayList<TranslationAvailableLanguage>()

            // Builds one TranslationAvailableLanguage per link row, so duplicates among the links
            // stay duplicated here.
            for (pair: Pair<Long?, Long?> in availableLanguageIds) {
                var name: String? = null
                if (pair.first != null) {
                    // The name stays null for a link whose language id is null, or whose id had no
                    // row in the name lookup.
                    name = availableLanguageNames.get(pair.first)
                }

                availableLanguages.add(TranslationAvailableLanguage(name, pair.first, pair.second))
            }

            // The user's language code from the user info cache. A null code is passed on as an
            // empty string.
            val userLanguage: String = (DataLayer.instance!!.get(DataType.USER_INFOS) as UserInfoCache).getLanguageCode() ?: ""

            // Picks the preferred and fallback languages from the available ones, the catalog
            // default and the user's language. Both choices are stored in the row at the end.
            val choice: TranslationChoice = TranslationChoice.chooseTranslations(
                availableLanguages,
                defaultLang, userLanguage
            )
            // Resolves translatable keys such as name, description, search names and cart_url
            // against the chosen languages. Untranslated fields are read directly from e.
            val choiceResolver: CacheLoader.TranslationLookup = CacheLoader.create(e, choice, false)

            var measurementSystem: MeasurementSystem
            // Any exception while resolving or parsing the measurement system falls back to
            // METRIC. This keeps the NOT NULL column filled.
            try {
                measurementSystem = MeasurementSystem.safeFromValue(
                    choiceResolver["measurement_system"]
                )
            } catch (noEnum: Exception) {
                measurementSystem = MeasurementSystem.METRIC
            }

            // The row key is the API id.
            catalog.putLong(CatalogTable.Catalog.ID, catalogId)

            // translations

            catalog.putString(CatalogTable.Catalog.NAME, choiceResolver.getStringOrNull("name"))
            catalog.putString(
                CatalogTable.Catalog.SHORT_NAME,
                choiceResolver.getStringOrNull("short_name")
            )
            catalog.putString(
                CatalogTable.Catalog.DESCRIPTION,
                choiceResolver.getStringOrNull("description")
            )

            // Keep only the tabs the app knows, joined with commas.
            val tabs: MutableList<String> = ArrayList()
            // The tabs are read straight from e, not through the translation resolver.
            val allTabsLegacy = e.getStringList("furniture_description_tabs")
            for (tab: String in allTabsLegacy) {
                try {
                    // Unknown tab strings throw IllegalArgumentException and are skipped, so the
                    // stored list keeps the known tabs in input order. For example, two known tabs
                    // around one unknown tab give "first,second".
                    tabs.add(FurnitureDescTabs.ServerTabs.safeFromValue(tab).serverValue())
                } catch (e1: IllegalArgumentException) {
                    // Unknown tab, skipped.
                }
            }
            // An empty tab list joins to an empty string, not null.
            catalog.putString(CatalogTable.Catalog.FURNITURE_DESCRIPTION_TABS, Joiner.on(",").join(tabs))

            // A missing "visualization_mode" defaults to USE_COMPANY_VALUE's server value. The
            // value is then parsed and converted back, so the column only holds Mode3d server
            // values.
            catalog.putString(
                CatalogTable.Catalog.VISUALIZATION_MODE,
                Mode3d.safeFromValue(
                    e.getStringOrDefault(
                        "visualization_mode",
                        Mode3d.USE_COMPANY_VALUE.serverValue()
                    )
                ).serverValue()
            )
            // Copied as given. A missing company_id is passed on as null.
            catalog.putLong(CatalogTable.Catalog.COMPANY_ID, e.getLong("company_id"))
            // The "catalog_" text is removed before parsing. replace removes every occurrence, not
            // only a leading one, so "catalog_X" is parsed as "X". A missing field is parsed as an
            // empty string.
            catalog.putString(
                CatalogTable.Catalog.CATALOG_PHOTO_STYLE,
                PhotoStyle.safeFromValue(
                    e.getStringOrEmpty("catalog_photo_scale_policy").replace("catalog_", "")
                ).serverValue()
            )
            catalog.putString(
                CatalogTable.Catalog.PHOTO_SYTLE,
                PhotoStyle.safeFromValue(e.getStringOrEmpty("photo_scale_policy"))
                    .serverValue()
            )
            // The same stripping applies with "shades_". The following two styles strip
            // "accessories_" and "shade_category_" before parsing.
            catalog.putString(
                CatalogTable.Catalog.SHADES_PHOTO_STYLE,
                PhotoStyle.safeFromValue(
                    e.getStringOrEmpty("shades_photo_scale_policy").replace("shades_", "")
                ).serverValue()
            )
            catalog.putString(
                CatalogTable.Catalog.ACCESSORIES_PHOTO_STYLE,
                PhotoStyle.safeFromValue(
                    e.getStringOrEmpty("accessories_photo_scale_policy")
                        .replace("accessories_", "")
                ).serverValue()
            )
            catalog.putString(
                CatalogTable.Catalog.SHADE_CATEGORIES_PHOTO_STYLE,
                PhotoStyle.safeFromValue(
                    e.getStringOrEmpty("shade_categories_photo_scale_policy")
                        .replace("shade_category_", "")
                ).serverValue()
            )
            // The three single-letter columns take their translated values, or null when none
            // resolves.
            catalog.putString(CatalogTable.Catalog.X, choiceResolver.getStringOrNull("x"))
            catalog.putString(CatalogTable.Catalog.Y, choiceResolver.getStringOrNull("y"))
            catalog.putString(CatalogTable.Catalog.Z, choiceResolver.getStringOrNull("z"))
            // Currency falls back to the app default when the API gives none.
            var currency: String = Model.instance().text(Strings.CURRENCY_DEFAULT)
            // keyToSearch is set before scopedTranslations is read, and the same key is then
            // looked up in the values returned. A null result keeps the default currency text.
            choiceResolver.keyToSearch = "currency"
            val currencyValues: TypedValues? = choiceResolver.scopedTranslations
            if (currencyValues != null) {
                // The elvis keeps the default if the lookup yields null, so the stored currency is
                // never null.
                currency = currencyValues.getStringOrDefault(choiceResolver.keyToSearch, currency) ?: currency
            }
            catalog.putString(CatalogTable.Catalog.CURRENCY, currency)
            // Both category ids are copied as nullable longs.
            catalog.putLong(
                CatalogTable.Catalog.PRIMARY_CATEGORY,
                e.getLong("primary_category_id")
            )
            catalog.putLong(
                CatalogTable.Catalog.SECONDARY_CATEGORY,
                e.getLong("secondary_category_id")
            )
            // Uses the helper with false as the default for each of the two flags.
            ResourceHelper.putCachedBoolean(
                e,
                "datasheet",
                false,
                catalog,
                CatalogTable.Catalog.DATASHEET
            )
            ResourceHelper.putCachedBoolean(
                e,
                "extended_cells",
                false,
                catalog,
                CatalogTable.Catalog.EXTENDED_CELLS
            )

            // 1.0 is the starting value and also the lookup default. An item with no scoped price
            // coefficient therefore stores 1.0.
            var coefficient: Double = 1.0
            choiceResolver.keyToSearch = "price_coefficient"
            val coefficientValues: TypedValues? = choiceResolver.scopedTranslations
            if (coefficientValues != null) {
                // Reuses the keyToSearch pattern from the currency lookup, now keyed on
                // "price_coefficient".
                coefficient = coefficientValues.getDoubleOrDefault(choiceResolver.keyToSearch, 1.0)
            }
            catalog.putDouble(CatalogTable.Catalog.PRICE_COEFFICIENT, coefficient)

            // The ten option fields are copied as nullable strings without translation or parsing.
            catalog.putString(
                CatalogTable.Catalog.OPTION_STRING_1,
                e.getStringOrNull("option_string_1")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_STRING_2,
                e.getStringOrNull("option_string_2")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_STRING_3,
                e.getStringOrNull("option_string_3")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_STRING_4,
                e.getStringOrNull("option_string_4")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_STRING_5,
                e.getStringOrNull("option_string_5")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_NUMBER_1,
                e.getStringOrNull("option_number_1")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_NUMBER_2,
                e.getStringOrNull("option_number_2")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_NUMBER_3,
                e.getStringOrNull("option_number_3")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_NUMBER_4,
                e.getStringOrNull("option_number_4")
            )
            catalog.putString(
                CatalogTable.Catalog.OPTION_NUMBER_5,
                e.getStringOrNull("option_number_5")
            )
            // Only the depth default is written directly. The remaining ten parametric values go
            // through the chained helper calls below.
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_DEPTH_DEFAULT,
                e.getDouble("parametric_depth_default")
            )
            // Each helper call stores one value and returns the next one to store.
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_DEPTH_MIN,
                ResourceHelper.putDoubleAndFetch(
                    e,
                    "parametric_depth_max",
                    catalog,
                    CatalogTable.Catalog.PARAMETRIC_DEPTH_MAX,
                    "parametric_depth_min"
                )
            )
            // Each call writes the value under its second key into its fourth argument's column,
            // and the value under its last key goes into the outer column. Here
            // "parametric_height_default" fills HEIGHT_DEFAULT and "parametric_height_max" fills
            // HEIGHT_MAX.
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_HEIGHT_MAX,
                ResourceHelper.putDoubleAndFetch(
                    e,
                    "parametric_height_default",
                    catalog,
                    CatalogTable.Catalog.PARAMETRIC_HEIGHT_DEFAULT,
                    "parametric_height_max"
                )
            )
            // The chain crosses from height to width here: "parametric_height_min" fills
            // HEIGHT_MIN and "parametric_width_default" fills WIDTH_DEFAULT. Moving either key
            // breaks both columns.
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_WIDTH_DEFAULT,
                ResourceHelper.putDoubleAndFetch(
                    e,
                    "parametric_height_min",
                    catalog,
                    CatalogTable.Catalog.PARAMETRIC_HEIGHT_MIN,
                    "parametric_width_default"
                )
            )
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_WIDTH_MIN,
                ResourceHelper.putDoubleAndFetch(
                    e,
                    "parametric_width_max",
                    catalog,
                    CatalogTable.Catalog.PARAMETRIC_WIDTH_MAX,
                    "parametric_width_min"
                )
            )
            // The door pair follows the same pattern: max width goes into DOOR_MAX_WIDTH and min
            // width into DOOR_MIN_WIDTH.
            catalog.putDouble(
                CatalogTable.Catalog.PARAMETRIC_DOOR_MIN_WIDTH,
                ResourceHelper.putDoubleAndFetch(
                    e,
                    "parametric_door_max_width",
                    catalog,
                    CatalogTable.Catalog.PARAMETRIC_DOOR_MAX_WIDTH,
                    "parametric_door_min_width"
                )
            )

            // Starts the order chain with accessory_order. It is parsed through SortingOrder from
            // an empty string when missing, and the result is carried in sortValue.
            var sortValue: String = SortingOrder.safeFromValue(
                e.getStringOrEmpty("accessory_order")
            ).serverValue()
            // Each call stores the carried sortValue in its column and returns the value for the
            // key it names, which the next call stores. The column of each call must therefore
            // belong to the key fetched by the call before it.
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.ACCESSORY_ORDER,
                sortValue,
                e,
                "location_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.LOCATION_ORDER,
                sortValue,
                e,
                "assembly_theme_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.ASSEMBLY_THEME_ORDER,
                sortValue,
                e,
                "capture_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.CAPTURE_ORDER,
                sortValue,
                e,
                "category_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.CATEGORY_ORDER,
                sortValue,
                e,
                "dressing_theme_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.DRESSING_THEME_ORDER,
                sortValue,
                e,
                "furniture_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.FURNITURE_ORDER,
                sortValue,
                e,
                "furniture_variant_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.FURNITURE_VARIANT_ORDER,
                sortValue,
                e,
                "shade_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.SHADE_ORDER,
                sortValue,
                e,
                "shade_category_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.SHADE_CATEGORY_ORDER,
                sortValue,
                e,
                "tag_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.TAG_ORDER,
                sortValue,
                e,
                "video_order"
            )
            sortValue = ResourceHelper.putStringAndSortOrder(
                catalog,
                CatalogTable.Catalog.VIDEO_ORDER,
                sortValue,
                e,
                "zone_order"
            )
            // Ends the order chain: zone_order's carried value is stored in ZONE_ORDER, and the
            // returned boolean for "x_search_enabled" fills X_SEARCH_ENABLED.
            catalog.putBoolean(
                CatalogTable.Catalog.X_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.ZONE_ORDER,
                    sortValue,
                    e,
                    "x_search_enabled"
                )
            )

            // Each search call stores a translated search name in its column and returns the next
            // enabled flag. Here the x name is stored and y's flag is fetched. Reordering breaks
            // the pairing.
            catalog.putBoolean(
                CatalogTable.Catalog.Y_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.X_SEARCH_NAME,
                    choiceResolver.getStringOrNull("x_search_name"),
                    e,
                    "y_search_enabled"
                )
            )

            catalog.putBoolean(
                CatalogTable.Catalog.Z_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.Y_SEARCH_NAME,
                    choiceResolver.getStringOrNull("y_search_name"),
                    e,
                    "z_search_enabled"
                )
            )

            catalog.putBoolean(
                CatalogTable.Catalog.NAME_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.Z_SEARCH_NAME,
                    choiceResolver.getStringOrNull("z_search_name"),
                    e,
                    "name_search_enabled"
                )
            )

            catalog.putBoolean(
                CatalogTable.Catalog.REFERENCE_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.NAME_SEARCH_NAME,
                    choiceResolver.getStringOrNull("name_search_name"),
                    e,
                    "reference_search_enabled"
                )
            )

            catalog.putBoolean(
                CatalogTable.Catalog.COLLECTION_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.REFERENCE_SEARCH_NAME,
                    choiceResolver.getStringOrNull("reference_search_name"),
                    e,
                    "collection_search_enabled"
                )
            )

            catalog.putBoolean(
                CatalogTable.Catalog.PROVIDER_SEARCH_ENABLED,
                ResourceHelper.putStringAndFetchBoolean(
                    catalog,
                    CatalogTable.Catalog.COLLECTION_SEARCH_NAME,
                    choiceResolver.getStringOrNull("collection_search_name"),
                    e,
                    "provider_search_enabled"
                )
            )
            // The last search name has no following flag, so it is written directly.
            catalog.putString(
                CatalogTable.Catalog.PROVIDER_SEARCH_NAME,
                choiceResolver.getStringOrNull("provider_search_name")
            )

            // Writes the value resolved earlier, METRIC at worst.
            catalog.putString(
                CatalogTable.Catalog.MEASUREMENT_SYSTEM,
                measurementSystem.serverValue()
            )

            // Stores the languages TranslationChoice picked, so later reads can know which
            // translation filled the row.
            catalog.putString(CatalogTable.Catalog.LANGUAGE_PREFERRED, choice.preferredLanguage())
            catalog.putString(CatalogTable.Catalog.LANGUAGE_FALLBACK, choice.fallbackLanguage())
            catalog.putString(
                CatalogTable.Catalog.CART_URL,
                choiceResolver.getStringOrNull("cart_url")
            )

            // The batch always carries exactly one row.
            values.add(catalog)

            // The table name tells the batch consumer where to write the row.
            return TableBatch(CatalogTable.Catalog.TABLE_NAME, values)
        }
    }
}
