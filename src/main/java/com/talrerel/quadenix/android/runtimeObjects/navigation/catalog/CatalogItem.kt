/*
 * CatalogItem describes one catalog screen to open. It holds a display mode plus the catalog,
 * company, category, collection, configuration and action that screen targets. On construction it
 * derives an ItemKind from the mode, and for some modes also from the category and the version
 * cache's main-categories setting. The companion builds items for category entry, search and the
 * top level. It picks the mode from the category's parametric entry point, resource flags it
 * caches in its own fields, and the EntryMode; category lookups run as a Single on an io thread
 * and deliver on the main thread. Items cross screens as Parcelable or Serializable and compare by
 * category, mode, catalog, company and configuration pair.
 */
package com.talrerel.quadenix.android.runtimeObjects.navigation.catalog

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import app.navigation.NavigationFragmentFactory
import app.core.ComponentAccess
import app.database.tables.CompaniesTable
import app.cache.manager.CacheManager.CacheType
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.catalog.tasks.CategoryRepository
import app.catalog.tasks.VersionCache
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import app.text.util.CommonUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Every argument but displayMode defaults to null, so an item can name just a mode, as the
 * CATALOGS fallbacks in the companion do.
 */
class CatalogItem(
    val displayMode: DisplayMode,
    val catalog: Catalog? = null,
    val company: Company? = null,
    val category: Category? = null,
    val collection: FCollection? = null,
    var configurationPair: ConfigurationPair? = null,
    val label: String? = null,
    val parametricConfiguration: ParametricConfiguration? = null,
    val action: CatalogItemAction? = null
) : NavigationFragmentFactory.NavigationItem, Parcelable, java.io.Serializable {

    /**
     * Set once by init and never recomputed, so later changes to configurationPair or to the
     * main-categories setting leave it as it was.
     */
    val kind: ItemKind
    /**
     * Null when no pair is set or its configuration was never assigned; after unparceling or Java
     * deserialization it is null, because ConfigurationPair carries only its id.
     */
    val configuration: Configuration? get() {
        return configurationPair?.run {
            return@run configuration
        }
    }
    var displayIndex: Int? = null

    /**
     * create reads this to choose the fallback mode: only HOME_SHORTCUT can lead to SPRINGBOARD,
     * while the other three give DIRECT_CHILDREN.
     */
    enum class EntryMode {CLASSIC, HOME_MENU, HOME_SHORTCUT, EXTERNAL}

    // For CatalogParametricController (see all, search results).
    /** The [displayMode] step of what [origin] shows: same catalog, company, category, collection. */
    constructor(displayMode: DisplayMode, origin: CatalogItem) :
        this(displayMode, origin.catalog, origin.company, origin.category, origin.collection)

    init {
        // DataLayer.instance must be set before any item is built, including items made by the
        // factory or read back from a parcel; otherwise the !! throws here.
        val versionCache: VersionCache = DataLayer.instance!!.get(DataType.VERSION) as VersionCache
        val useMcs: Boolean = versionCache.isMainCategoriesEnabled
        kind = when (displayMode) {
            DisplayMode.SEARCH_RESULTS,
            DisplayMode.ALL_CHILDREN,
            DisplayMode.BOOKMARKS,
            DisplayMode.COLLECTION, DisplayMode.COLLECTION_FOR_REPLACEMENT -> ItemKind.FURNITURES
            DisplayMode.CATALOGS, DisplayMode.CATALOGS_FOR_SEARCH -> ItemKind.CATALOGS
            DisplayMode.CONTACT_FORM,
            DisplayMode.PARAMETRIC_DIMENSIONS,
            DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
            DisplayMode.PARAMETRIC_ITEM_COUNT,
            DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> ItemKind.OTHER
            // A category whose id is -1 counts as no category. Example: with no category, main
            // categories on gives MAIN_CATEGORIES and off gives CATEGORIES. A category with child
            // items gives FURNITURES, and one without gives CATEGORIES.
            DisplayMode.DIRECT_CHILDREN -> {
                val categoryId: Long = category?.id() ?: -1L
                if (categoryId == -1L) {
                    if (useMcs) ItemKind.MAIN_CATEGORIES else ItemKind.CATEGORIES
                } else if (!category!!.hasChildItems()) ItemKind.CATEGORIES else ItemKind.FURNITURES
            }
            DisplayMode.DATASHEET -> ItemKind.CONFIGURATION
            // Only a springboard with no category and main categories enabled shows
            // MAIN_CATEGORIES; every other springboard shows CATEGORIES.
            DisplayMode.SPRINGBOARD -> if (category != null || !useMcs) ItemKind.CATEGORIES else ItemKind.MAIN_CATEGORIES
        }
    }

    /**
     * Equality compares category, displayMode, catalog, company and configurationPair only. Items
     * that differ just in collection, label, parametricConfiguration, action or displayIndex are
     * therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CatalogItem) return false

        return category.let {
            CommonUtils.equalsNullable(it, other.category) &&
                CommonUtils.equalsNullable(displayMode, other.displayMode) &&
                CommonUtils.equalsNullable(catalog, other.catalog) &&
                CommonUtils.equalsNullable(company, other.company) &&
                CommonUtils.equalsNullable(configurationPair, other.configurationPair)
        }
    }

    /**
     * Folds, starting from 0, the same five fields that equals compares, one nested combineHash
     * call per field.
     */
    override fun hashCode(): Int {
        return CommonUtils.combineHash(
            CommonUtils.combineHash(
                CommonUtils.combineHash(
                    CommonUtils.combineHash(
                        CommonUtils.combineHash(
                            0,
                            this.category
                        ),
                        this.configurationPair
                    ),
                    this.displayMode
                ),
                this.catalog
            ),
            this.company
        )
    }

    /**
     * True for both CATALOGS and CATALOGS_FOR_SEARCH, since init maps both modes to
     * ItemKind.CATALOGS.
     */
    override fun isCatalogs(): Boolean {
        return kind == ItemKind.CATALOGS
    }

    /**
     * The write order must match the read order in createFromParcel exactly. configurationPair and
     * action are each preceded by an int flag, 1 when present and 0 when absent, because they are
     * not written as serializables.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayMode.name)
        dest.writeSerializable(catalog)
        dest.writeSerializable(company)
        dest.writeSerializable(category)
        dest.writeSerializable(collection)
        // Only the configuration id goes into the parcel, so a loaded configuration does not
        // survive the trip.
        configurationPair?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        dest.writeString(label)
        dest.writeSerializable(parametricConfiguration)
        // The action is stored by enum name and restored with valueOf, so renaming a
        // CatalogItemAction constant breaks items parceled under the old name.
        action?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: dest.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class CatalogItemCreator : Parcelable.Creator<CatalogItem> {

        /**
         * Reads fields in writeToParcel's order and passes them positionally to the primary
         * constructor. That constructor reruns init, so kind is recomputed rather than read;
         * displayIndex is not restored.
         */
        override fun createFromParcel(parcel: Parcel): CatalogItem {
            return CatalogItem(
                DisplayMode.valueOf(parcel.readString()),
                parcel.readSerializable() as Catalog?,
                parcel.readSerializable() as Company?,
                parcel.readSerializable() as Category?,
                parcel.readSerializable() as FCollection?,
                if (parcel.readInt() != 0) ConfigurationPair.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readSerializable() as ParametricConfiguration?,
                if (parcel.readInt() != 0) CatalogItemAction.valueOf(parcel.readString()) else null
            )
        }

        override fun newArray(size: Int): Array<CatalogItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object Factory {
        // The names the home and link callers use for the same factory and its category lookup.
        val FACTORY: Factory get() = this

        fun fromCategory(context: Context, categoryId: Long, entryMode: EntryMode): Single<CatalogItem> =
            createForCategoryId(context, categoryId, entryMode)


        /**
         * Catalog and company come from catalogItem when it has both; otherwise they come from the
         * category's catalog and the companies cache. A missing catalog or company throws
         * IllegalArgumentException.
         */
        fun create(
            context: Context,
            catalogItem: CatalogItem?,
            category: Category,
            entryMode: EntryMode
        ): CatalogItem {
            var catalog = catalogItem?.catalog
            var company = catalogItem?.company
            if (catalog == null || company == null) {
                catalog = category.catalog()
                    ?: throw IllegalArgumentException("Cannot find catalog for the given category")
                company = (ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
                    .findCompanyByCatalog(catalog)
            }

            company
                ?: throw IllegalArgumentException("Cannot find company for the given category")

            // A category whose entry point needs parametric data must map to a dimensions mode, or
            // the call throws; it never falls through to the default item. This branch takes its
            // catalog from category.catalog(), not from the catalog chosen above.
            return (if (category.parametricEntryPoint()?.needsParametricData() == true) {
                // Entry points at positions 1 and 2 of their enum open the dimensions screens
                when (category.parametricEntryPoint()?.ordinal) {
                    1 -> DisplayMode.PARAMETRIC_DIMENSIONS
                    2 -> DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
                    else -> null
                }?.run {
                    CatalogItem(
                        this,
                        category.catalog(),
                        company,
                        category,
                        null,
                        null,
                        null,
                        category.catalog().parametricConfiguration(),
                        CatalogItemAction.DISPLAY_CATEGORY
                    )
                } ?: throw IllegalArgumentException(
                    "Cannot choose parametric display mode for " + category.parametricEntryPoint()
                )
            } else {
                // The category opening the contact form is read once from resources
                if (!categoryIdCached) {
                    // The result is parsed with toLongOrNull, so a non-numeric value stores null
                    // and then no category opens the form. categoryIdCached records that the read
                    // ran, so a null result is not retried.
                    cachedCategoryId = zzds.a0(context, R.string.category_id_for_form_start).toLongOrNull()
                    categoryIdCached = true
                }
                val formCategoryId = cachedCategoryId
                if (formCategoryId != null && formCategoryId == category.id()) {
                    CatalogItem(
                        DisplayMode.CONTACT_FORM, category.catalog(),
                        company, category
                    )
                } else null
            }) ?: CatalogItem(
                when (entryMode) {
                    // Reached only when the category is neither parametric nor the form category,
                    // because the branch above yielded null.
                    EntryMode.CLASSIC, EntryMode.HOME_MENU, EntryMode.EXTERNAL -> DisplayMode.DIRECT_CHILDREN
                    // The flag is read from resources on the first HOME_SHORTCUT call and kept in
                    // homeShortcutSpringboard. true gives SPRINGBOARD and false gives
                    // DIRECT_CHILDREN, whatever context later calls pass.
                    EntryMode.HOME_SHORTCUT -> if (!homeShortcutSpringboard.let {
                            homeShortcutSpringboard = it ?: context.resources
                                .getBoolean(R.bool.use_springboard_for_home_shortcuts)
                            homeShortcutSpringboard
                        }!!) DisplayMode.DIRECT_CHILDREN else DisplayMode.SPRINGBOARD
                },
                catalog,
                company,
                category
            )
        }

        fun createFromCategories(
            context: Context,
            categoriesFurnisher: Single<Category>,
            entryMode: EntryMode
        ): Single<CatalogItem> {
            // create runs on an io thread. Its item, or any IllegalArgumentException it throws,
            // reaches subscribers on the main thread as the Single's success or error.
            return categoriesFurnisher.map { category: Category ->
                create(
                    context,
                    null as CatalogItem?,
                    category,
                    entryMode
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        fun createForCategoryId(
            context: Context,
            categoryId: Long,
            entryMode: EntryMode
        ): Single<CatalogItem> {
            // The repository lookup runs inside map, so on the io thread. If no category has that
            // id, the !! throws and the Single fails instead of emitting.
            return createFromCategories(
                context,
                Single.just(categoryId)
                    .map { id: Long? ->
                        (DataLayer.instance!!.get(DataType.CATEGORIES) as CategoryRepository).getCategoryById(
                            categoryId
                        )!!
                    },
                entryMode
            )
        }

        /**
         * Read from resources on the first call and reused afterwards. The field is public, so a
         * value assigned elsewhere beforehand is returned without any resource read.
         */
        fun isSpringboardForTopLevel(context: Context): Boolean {
            if (topLevelSpringboard == null) {
                topLevelSpringboard = context.resources
                    .getBoolean(R.bool.use_springboard_for_top_level)
            }
            return topLevelSpringboard!!
        }

        /**
         * company may be null when the companies cache has no entry for the catalog; the item is
         * still built.
         */
        fun createSearchResults(): CatalogItem {
            val catalog: Catalog? =
                DataLayer.instance!!.catalogs().getCatalog(true)
            return if (catalog != null) {
                val company: Company? =
                    (ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
                        .findCompanyByCatalog(catalog)
                CatalogItem(DisplayMode.SEARCH_RESULTS, catalog, company)
            } else {
                CatalogItem(DisplayMode.CATALOGS_FOR_SEARCH)
            }
        }

        /**
         * Example: with the springboard flag on and main categories off, the catalog comes from
         * getCatalog(true). If that returns null, the springboard is dropped and the result is the
         * CATALOGS list.
         */
        fun createTopLevel(context: Context): CatalogItem {
            var displayModeSpringboard: Boolean = this.isSpringboardForTopLevel(context)
            val versionCache: VersionCache = DataLayer.instance!!.get(DataType.VERSION) as VersionCache
            val useMcs = versionCache.isMainCategoriesEnabled
            var catalog: Catalog? = null
            var company: Company? = null
            if (displayModeSpringboard && !useMcs) {
                catalog = DataLayer.instance!!.catalogs().getCatalog(true)
                displayModeSpringboard = if (catalog != null) {
                    company =
                        (ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
                            .findCompanyByCatalog(catalog)
                    true
                } else {
                    false
                }
            }
            // With the springboard on and main categories enabled, the block above is skipped, so
            // catalog is null here and is taken from getCatalog(false). With main categories off,
            // catalog was found above, and fCategory is its primary binding category when it has
            // one.
            return when {
                displayModeSpringboard -> {
                    val fCategory: Category? = if (!useMcs && catalog!!.hasPrimaryBinding()) {
                        (DataLayer.instance!!.get(DataType.CATEGORIES) as CategoryRepository).getCategoryById(
                            catalog.primaryBinding()
                        )!!
                    } else {
                        null
                    }
                    if (catalog == null) {
                        catalog =
                            fCategory?.catalog() ?: DataLayer.instance!!.catalogs().getCatalog(false)
                        company =
                            (ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
                                .findCompanyByCatalog(catalog!!)
                    }
                    CatalogItem(DisplayMode.SPRINGBOARD, catalog, company, fCategory)
                }
                // Springboard off with main categories enabled gives DIRECT_CHILDREN with no
                // category, which init turns into kind MAIN_CATEGORIES. Every remaining case falls
                // to the CATALOGS list.
                useMcs -> {
                    catalog = DataLayer.instance!!.catalogs().getCatalog(true)
                    company =
                        (ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
                            .findCompanyByCatalog(catalog!!)
                    CatalogItem(DisplayMode.DIRECT_CHILDREN, catalog, company)
                }
                else -> CatalogItem(DisplayMode.CATALOGS)
            }
        }

        /**
         * Process-wide caches shared by every factory call; each is filled on first use and never
         * cleared.
         */
        var topLevelSpringboard: Boolean? = null
        private var homeShortcutSpringboard: Boolean? = null
        private var cachedCategoryId: Long? = null
        private var categoryIdCached = false

        @JvmField
        val CREATOR: Parcelable.Creator<CatalogItem> = CatalogItemCreator()

        // For CatalogSearchFragmentFactory.
        /** The catalog's root when no item is asked for: the list of catalogs. */
        fun defaultItem(): CatalogItem = CatalogItem(DisplayMode.CATALOGS)

        // For DrawerItemAction (the drawer's catalog entry opened from a screen).
        /** The catalog item [activity] was opened on (a catalog screen's), else the default item. */
        fun forActivity(activity: android.app.Activity): CatalogItem {
            // With no intent or no extras, the default item is returned. Otherwise the first extra
            // whose value is a CatalogItem wins, in the key set's iteration order.
            val extras = activity.intent?.extras ?: return defaultItem()
            @Suppress("DEPRECATION")
            return extras.keySet().map { extras.get(it) }.filterIsInstance<CatalogItem>().firstOrNull() ?: defaultItem()
        }
    }

    /**
     * Parceled by name; create assigns DISPLAY_CATEGORY to the parametric items it builds.
     */
    enum class CatalogItemAction {
        ADD_TO_CART,
        DISPLAY_CATEGORY,
        VISUALIZE
    }

    /**
     * isParametricDisplay is true only for the four PARAMETRIC_ modes, which init maps to
     * ItemKind.OTHER.
     */
    enum class DisplayMode(val isParametricDisplay: Boolean = false) {
        ALL_CHILDREN,
        BOOKMARKS,
        CATALOGS,
        CATALOGS_FOR_SEARCH,
        COLLECTION,
        COLLECTION_FOR_REPLACEMENT,
        CONTACT_FORM,
        DIRECT_CHILDREN,
        DATASHEET,
        PARAMETRIC_DIMENSIONS(true),
        PARAMETRIC_DIMENSIONS_OPTISSIME(true),
        PARAMETRIC_ITEM_COUNT(true),
        PARAMETRIC_ITEM_COUNT_OPTISSIME(true),
        SEARCH_RESULTS,
        SPRINGBOARD
    }

    /**
     * Derived in init from displayMode and, for DIRECT_CHILDREN and SPRINGBOARD, from the category
     * and the main-categories setting.
     */
    enum class ItemKind {
        CATALOGS,
        CATEGORIES,
        CONFIGURATION,
        FURNITURES,
        MAIN_CATEGORIES,
        OTHER
    }

    /**
     * Only configurationId survives a parcel or Java serialization. configuration is transient and
     * never written, so whoever needs it must assign it again after the pair is restored.
     */
    class ConfigurationPair(var configurationId: Long) : Parcelable, java.io.Serializable {

        @Transient var configuration: Configuration? = null

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(configurationId)
        }

        override fun describeContents(): Int {
            return 0
        }

        class ConfigurationPairCreator : Parcelable.Creator<ConfigurationPair> {

            override fun createFromParcel(parcel: Parcel): ConfigurationPair {
                // Reads back the single long that writeToParcel wrote.
                return ConfigurationPair(parcel.readLong())
            }

            override fun newArray(size: Int): Array<ConfigurationPair?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConfigurationPair> = ConfigurationPairCreator()
        }
    }
}
