/*
 * Holds one catalog's row values, mostly fixed at construction, plus fields filled later: the
 * photo, symbols font, translation choice, measurement system and the two part photo styles. These
 * start with defaults until assigned; the translation choice starts with both languages null. The
 * binding getters pair with their has* checks, because reading an absent binding fails. Equality
 * and ordering both use only the id. The thumbnail style is CENTER_CROP for every catalog.
 * searchConfiguration reaches the data layer's furniture loader to build a search set-up from the
 * furniture fields cached per catalog.
 */
package com.talrerel.quadenix.core.model.objects.server

import app.text.util.PhotoStyle
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.SearchConfiguration
import com.talrerel.quadenix.data.db.loaders.FurnitureFieldsFetcher
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import java.math.BigDecimal

/**
 * A catalog of the server, as read from the catalogs table: its names, company, photo styles,
 * dimension names, parametric bounds and the sort order of each kind of object it holds.
 */
class Catalog(
    val id: Long,
    val name: String,
    val shortName: String,
    val companyId: Long?,
    val visualizationMode: Mode3d,
    private val xDimensionName: String,
    private val yDimensionName: String,
    private val zDimensionName: String,
    private val currency: String?,
    private val primaryBinding: Long?,
    private val secondaryBinding: Long?,
    private val extendedCells: Boolean,
    private val priceCoefficient: BigDecimal,
    private val parametricConfiguration: ParametricConfiguration,
    private val sorting: Sorting,
) : java.io.Serializable, Comparable<Catalog> {
    /** Catalog photo, filled once the documents are read. */
    var photo: Photo? = null

    /** Font document drawing the furniture symbols, when the catalog has one. */
    var symbolsFont: Document? = null

    /**
     * Languages the catalog's texts were downloaded in; translated server data of the catalog is
     * read with it.
     */
    var translationChoice: TranslationChoice = TranslationChoice(null, null)

    fun xDimensionName(): String = xDimensionName

    fun yDimensionName(): String = yDimensionName

    fun zDimensionName(): String = zDimensionName

    /** The catalog currency, or an empty string when the server gave none. */
    fun safeCurrency(): String = currency ?: ""

    /**
     * primaryBinding() reads the field with !!, so calling it while this returns false throws a
     * NullPointerException.
     */
    fun hasPrimaryBinding(): Boolean = primaryBinding != null

    /** Id of the category the home primary button opens; check [hasPrimaryBinding] first. */
    fun primaryBinding(): Long = primaryBinding!!

    /**
     * The same rule as the primary binding applies: secondaryBinding() throws when this returns
     * false.
     */
    fun hasSecondaryBinding(): Boolean = secondaryBinding != null

    /** Id of the category the home secondary button opens; check [hasSecondaryBinding] first. */
    fun secondaryBinding(): Long = secondaryBinding!!

    fun extendedCells(): Boolean = extendedCells

    fun priceCoefficient(): BigDecimal = priceCoefficient

    fun photo(): Photo? = photo

    fun symbolsFont(): Document? = symbolsFont

    fun parametricConfiguration(): ParametricConfiguration = parametricConfiguration

    fun sorting(): Sorting = sorting

    /**
     * Only the id counts, so two instances of the same row read at different times are equal even
     * when their photos or styles differ. compareTo orders by the same id, which keeps the two
     * consistent.
     */
    override fun equals(other: Any?): Boolean = other is Catalog && other.id == id

    override fun hashCode(): Int = id.hashCode()

    /**
     * Sort order the catalog asks for each kind of object (the *_order columns of catalogs).
     */
    class Sorting(
        @JvmField val accessories: SortingOrder,
        @JvmField val assemblyLocations: SortingOrder,
        @JvmField val assemblyThemes: SortingOrder,
        @JvmField val captures: SortingOrder,
        @JvmField val categories: SortingOrder,
        @JvmField val dressingThemes: SortingOrder,
        @JvmField val furnitures: SortingOrder,
        @JvmField val furnitureVariants: SortingOrder,
        @JvmField val shades: SortingOrder,
        @JvmField val shadeCategories: SortingOrder,
        @JvmField val tags: SortingOrder,
        @JvmField val videos: SortingOrder,
        @JvmField val zones: SortingOrder,
    ) : java.io.Serializable

    // For ScriptController (the dimension check script).
    /** The unit system the catalog shows dimensions in; metric unless the cache says otherwise. */
    var measurementSystem: MeasurementSystem = MeasurementSystem.METRIC

    /**
     * Stays METRIC until something assigns the field, so a catalog whose cache gives no unit
     * system shows metric values.
     */
    fun measurementSystem(): MeasurementSystem = measurementSystem

    // For CatalogAdapter (its list items order by their content).
    /** Catalogs order by id, their order in the catalogs table. */
    override fun compareTo(other: Catalog): Int = id.compareTo(other.id)

    /**
     * How the catalog's thumbnail fills its cell: the catalogs table holds no style for it, so it
     * is cropped to fill, as home shortcuts are by default.
     */
    fun catalogThumbnailPhotoStyle(): PhotoStyle = PhotoStyle.CENTER_CROP

    // For DatasheetFragment.
    /** The catalog's furniture search set-up, from its product sheet fields (cached by the furniture loader). */
    fun searchConfiguration(): SearchConfiguration {
        // The cache entry is keyed by the catalog id. A new FurnitureFieldsFetcher for this
        // catalog is built on every call and passed along with the key.
        val loader = DataLayer.furnitures()
        return SearchConfiguration(loader.furnitureFieldsCache.getOrCreate(id, FurnitureFieldsFetcher(loader, this)))
    }

    // For the part choosers (ChooserItemsAccessories, ChooserItemsShades, ChooserItemsThemes).
    /** How accessory photos fill their cells (the catalogs table's accessories photo style). */
    var accessoriesPhotoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    /** How shade photos fill their cells (the catalogs table's shades photo style). */
    var shadesPhotoStyle: PhotoStyle = PhotoStyle.CENTER_CROP

    /**
     * Accessories start as FIT_CENTER and shades as CENTER_CROP. Both keep these defaults until
     * the catalog's stored styles are assigned.
     */
    fun accessoriesPhotoStyle(): PhotoStyle = accessoriesPhotoStyle

    fun shadesPhotoStyle(): PhotoStyle = shadesPhotoStyle
}
