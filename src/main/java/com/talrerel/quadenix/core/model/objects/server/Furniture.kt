/*
 * Turns a furnitures row, held in a reused mutable holder, into a furniture whose row values are
 * copied and fixed at construction. It is then filled with variants, videos, photos, dynamic
 * fields and a full collection. The shade and accessory configs are asked of the controller on
 * first read when nothing set them, and are then kept. The current variant follows addVariant,
 * setPendingVariantId and resetDefaultVariant. The string helpers format dimensions, price and
 * symbols for the datasheet. Ordering uses position, then name, and equality uses the id.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.enums.typing.FurnitureClassifier
import java.math.BigDecimal

/**
 * A furniture of a catalog, as read from the furnitures table (see FurnitureLoader.readFurniture),
 * then filled with its variants, videos, collection, dynamic fields and photos.
 * Serializable: the home screen keeps its selected furniture in its saved state (HomeFragment).
 */
class Furniture(data: FurnitureTempData) : CategoryChild, java.io.Serializable {
    /**
     * Every field is read from the holder here, once, because the loader reuses the same holder
     * for the next row.
     */
    private val id: Long = data.id
    private val reference: String = data.reference
    private val internalReference: String = data.internalReference
    private val name: String = data.name
    private val shortDescription: String? = data.shortDescription
    val description: String? = data.description
    private val url: String? = data.url
    val commentsNumber: Int = data.commentsNumber
    val popularity: Float = data.popularity
    private val dressingId: Long? = data.dressingId
    val defaultThemeId: Long? = data.defaultThemeId
    private val assemblyId: Long? = data.assemblyId
    val collectionId: Long? = data.collectionId
    val price: BigDecimal? = data.price
    val ecotax: BigDecimal? = data.ecotax
    val symbols: String? = data.symbols
    val x: BigDecimal? = data.x
    val y: BigDecimal? = data.y
    val z: BigDecimal? = data.z
    val xOverall: BigDecimal? = data.xOverall
    val yOverall: BigDecimal? = data.yOverall
    val zOverall: BigDecimal? = data.zOverall
    val leftExcess: BigDecimal? = data.leftExcess
    val frontExcess: BigDecimal? = data.frontExcess
    val upExcess: BigDecimal? = data.upExcess
    val diameter: BigDecimal? = data.diameter
    val volume: BigDecimal? = data.volume
    val weight: BigDecimal? = data.weight
    val maxLoad: BigDecimal? = data.maxLoad
    val size: String? = data.size
    val materials: String? = data.materials
    val color: String? = data.color
    val providerName: String? = data.providerName
    private val family: String? = data.family
    val subfamily: String? = data.subfamily
    val parcelCount: Int? = data.parcelCount
    /**
     * Built once at construction from the nested holder, with missing bounds as zero, so later
     * changes to that holder do not reach this furniture.
     */
    private val parametricConfiguration: ParametricConfiguration = data.parametricTempData.toConfiguration()
    /**
     * copy() on the data class gives this furniture its own workspace with the same six values.
     * Keeping the holder's instance would let the next row overwrite it.
     */
    val workspace: WorkspaceTempData = data.volumeCheckerTempData.copy()
    val position: Long = data.position
    val collisionStatus: CollisionStatus? = data.collisionStatus
    val defaultShadeCategoryId: Long? = data.defaultShadeCategoryId
    /**
     * The !! throws a NullPointerException when the holder carries no catalog.
     */
    private val catalog: Catalog = data.catalog!!
    val overrideLocationRenaming: Boolean = data.overrideLocationRenaming
    val overrideZoneRenaming: Boolean = data.overrideZoneRenaming
    val classifier: FurnitureClassifier? = data.classifier
    val displayThemes: Boolean = data.displayThemes
    val isModular: Boolean = data.isModular
    val defaultConfigId: String? = data.defaultConfigId
    val themeConfigTarget: String? = data.themeConfigTarget
    val isBuyable: Boolean = data.isBuyable
    val structureId: Long? = data.structureId
    val isRoom: Boolean = data.isRoom
    val predefinedProjectId: Long? = data.predefinedProjectId
    private val displayPrice: Boolean = data.displayPrice
    val parent: Category? = data.parent
    val isDisplayable: Boolean = data.isDisplayable

    // Only its id until FurnitureLoader.fillDetails puts the collection row in its place.
    private var collection: FCollection? = collectionId?.let { id -> FCollection(FCollection.CollectionTempData().apply { this.id = id }) }
    private val variants: MutableList<FurnitureVariant> = ArrayList()
    /**
     * Set by the first default variant added, by setCurrentVariant or by resetDefaultVariant. It
     * stays null until one of these runs.
     */
    private var currentVariant: FurnitureVariant? = null
    // Variant asked for before the variants are loaded; applied by resetDefaultVariant.
    private var pendingVariantId: Long? = null
    private val dynamicFields: MutableList<FurnitureDynamicField> = ArrayList()

    /** Videos of the furniture, filled by FurnitureLoader.fillDetails. */
    val videos: MutableList<Video> = ArrayList()

    /** Photos of the furniture, filled with its documents. */
    val photos: MutableList<Photo> = ArrayList()

    /** Photo shown in lists; the first album photo when not set. */
    var mainPhoto: String? = null

    /** Schematic drawing shown instead of the main photo when the list asks for it. */
    var schematicPhoto: String? = null

    /** How the furniture's shades may be set up; set by the data layer from its themes. */
    var shadeConfig: ShadeConfig? = null

    /** How the furniture's accessories may be set up; set by the data layer from its themes. */
    var accessoryConfig: AccessoryConfig? = null

    override fun type(): ChildType = ChildType.FURNITURE

    override fun id(): Long = id

    override fun name(): String = name

    override fun catalog(): Catalog = catalog

    /**
     * An explicitly set main photo comes first. Otherwise the first photo's URL is used, or null
     * when there are no photos.
     */
    override fun mainPhoto(): String? = mainPhoto ?: photos.firstOrNull()?.url()

    fun schematicPhoto(): String? = schematicPhoto

    fun reference(): String = reference

    fun internalReference(): String = internalReference

    fun family(): String? = family

    fun shortDescription(): String? = shortDescription

    fun url(): String? = url

    /**
     * A blank URL counts as no URL.
     */
    fun hasUrl(): Boolean = !url.isNullOrBlank()

    fun dressingId(): Long? = dressingId

    fun assemblyId(): Long? = assemblyId

    fun displayPrice(): Boolean = displayPrice

    /** Asked of the controller on first use when no fill has set it (a furniture read alone). */
    fun shadeConfig(): ShadeConfig =
        shadeConfig ?: (dressingId?.let { Model.controller().shadeConfigFor(it) } ?: ShadeConfig.NO_CONFIG).also { shadeConfig = it }

    /**
     * Once found, the value is stored, so the controller is asked only while the field is null;
     * the same holds for shadeConfig, which returns NO_CONFIG without a controller call when there
     * is no dressingId. Here the controller is asked even without an assemblyId, getting this
     * furniture's id and the assemblyId, which may be null.
     */
    fun accessoryConfig(): AccessoryConfig =
        accessoryConfig ?: Model.controller().accessoryConfigFor(id, assemblyId).also { accessoryConfig = it }

    fun parametricConfiguration(): ParametricConfiguration = parametricConfiguration

    /**
     * This and albumPhotos return the live photos list, so callers see photos added after the
     * call.
     */
    fun photos(): Collection<Photo> = photos

    fun albumPhotos(): List<Photo> = photos

    /** A datasheet is shown when there is something to say about the furniture. */
    fun hasDatasheet(): Boolean = !shortDescription.isNullOrBlank() || !description.isNullOrBlank() || photos.isNotEmpty()

    /**
     * Tests the id from the row, not whether the full collection has been attached.
     */
    fun hasCollection(): Boolean = collectionId != null

    /**
     * Until setCollection runs, a collectionId of 12 returns a collection with id 12 and an empty
     * name and reference. With no collectionId it returns null.
     */
    fun collection(): FCollection? = collection

    /**
     * Replaces the placeholder without checking that the new collection's id equals collectionId.
     */
    fun setCollection(collection: FCollection?) {
        this.collection = collection
    }

    fun dynamicFields(): MutableList<FurnitureDynamicField> = dynamicFields

    fun addVariant(variant: FurnitureVariant) {
        // Keeps insertion order and duplicates. When several variants are default, the first one
        // added becomes current, and this step never replaces a current variant that is already
        // set.
        variants.add(variant)
        if (currentVariant == null && variant.isDefault) currentVariant = variant
    }

    fun availableVariants(): List<FurnitureVariant> = variants

    fun hasMultipleVariants(): Boolean = variants.size > 1

    fun currentVariant(): FurnitureVariant? = currentVariant

    fun setCurrentVariant(variant: FurnitureVariant?) {
        currentVariant = variant
    }

    fun setPendingVariantId(variantId: Long?) {
        pendingVariantId = variantId
    }

    /** Selects the pending variant when one was asked for, else the default one. */
    fun resetDefaultVariant() {
        // With variants 3 (default) and 7, a pending id of 7 selects 7, and no pending id selects
        // 3. With no default, the first variant is selected. With no variants, the current variant
        // becomes null.
        currentVariant = variants.firstOrNull { it.id() == pendingVariantId }
            ?: variants.firstOrNull { it.isDefault } ?: variants.firstOrNull()
        // Cleared so that the next reset falls back to the default variant unless a new id is set.
        pendingVariantId = null
    }

    fun hasX(): Boolean = x != null

    fun hasY(): Boolean = y != null

    fun hasZ(): Boolean = z != null

    fun hasMaxLoad(): Boolean = maxLoad != null

    /**
     * An x of 45.00 gives "45" without the unit and "45 cm" with it. An unset x gives "".
     */
    fun getXAsString(withUnit: Boolean): String = dimension(x, withUnit)

    fun getYAsString(withUnit: Boolean): String = dimension(y, withUnit)

    fun getZAsString(withUnit: Boolean): String = dimension(z, withUnit)

    /**
     * Formats like the dimensions but with a kg suffix, and an unset max load still gives an empty
     * string.
     */
    fun maxLoadAsString(withUnit: Boolean): String = dimension(maxLoad, withUnit, " kg")

    /** Short title of the max load column. */
    fun maxLoadShortTitleAsString(): String = "Max"

    /** The symbols column holds one symbol per comma. */
    fun symbolsAsList(): List<String> =
        symbols?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /** The price with two decimals, or null when the furniture has none or hides it. */
    fun priceAsString(): String? =
        if (price == null || !displayPrice) null else price.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()

    /** Furnitures sort by position, then by name. */
    override fun compareTo(other: CategoryChild): Int {
        // Position is compared only when the other child is also a furniture. Otherwise, and when
        // positions are equal, names decide by plain String ordering, which is case-sensitive.
        if (other is Furniture) {
            val byPosition = position.compareTo(other.position)
            if (byPosition != 0) return byPosition
        }
        return name.compareTo(other.name())
    }

    /**
     * The id alone decides, matching hashCode.
     */
    override fun equals(other: Any?): Boolean = other is Furniture && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "$name ($id)"

    /**
     * 120.50 gives "120.5", and 100 gives "100" because toPlainString avoids the 1E+2 form. null
     * gives an empty string even when a unit is asked for.
     */
    private fun dimension(value: BigDecimal?, withUnit: Boolean, unit: String = " cm"): String =
        if (value == null) "" else value.stripTrailingZeros().toPlainString() + if (withUnit) unit else ""

    // For DatasheetFragment: the detail rows of the datasheet's "more info" tab.
    fun hasDiameter(): Boolean = diameter != null

    fun diameterAsString(withUnit: Boolean): String = dimension(diameter, withUnit)

    fun hasVolume(): Boolean = volume != null

    fun volumeAsString(withUnit: Boolean): String = dimension(volume, withUnit, " m³")

    fun hasWeight(): Boolean = weight != null

    /**
     * The unit is always appended, but an unset weight still gives an empty string.
     */
    fun weightAsStringWithUnit(): String = dimension(weight, true, " kg")

    fun hasSymbols(): Boolean = !symbols.isNullOrBlank()

    /**
     * A blank size counts as absent, like the other text-based has* checks here.
     */
    fun hasSize(): Boolean = !size.isNullOrBlank()

    fun hasColors(): Boolean = !color.isNullOrBlank()

    fun colors(): String? = color

    fun hasMaterials(): Boolean = !materials.isNullOrBlank()

    fun hasParcelCount(): Boolean = parcelCount != null

    /** How many detail rows the datasheet shows: the reference, each known value, each dynamic field. */
    fun detailsCount(): Int =
        listOf(
            reference.isNotEmpty(), hasX(), hasZ(), hasY(), hasDiameter(), hasVolume(), hasWeight(),
            hasMaxLoad(), hasSymbols(), hasSize(), hasColors(), hasMaterials(), hasParcelCount(),
        ).count { it } + dynamicFields.size

    /**
     * Mutable holder the loader fills from a row, reused from row to row, then handed to the
     * constructor.
     */
    class FurnitureTempData {
        /**
         * Every var starts as zero, an empty string, null or false until the loader writes it. The
         * constructor copies them all.
         */
        var id: Long = 0L
        var reference: String = ""
        var internalReference: String = ""
        var name: String = ""
        var shortDescription: String? = null
        var description: String? = null
        var url: String? = null
        var commentsNumber: Int = 0
        var popularity: Float = 0f
        var dressingId: Long? = null
        var defaultThemeId: Long? = null
        var assemblyId: Long? = null
        var collectionId: Long? = null
        var price: BigDecimal? = null
        var ecotax: BigDecimal? = null
        var symbols: String? = null
        var x: BigDecimal? = null
        var y: BigDecimal? = null
        var z: BigDecimal? = null
        var xOverall: BigDecimal? = null
        var yOverall: BigDecimal? = null
        var zOverall: BigDecimal? = null
        var leftExcess: BigDecimal? = null
        var frontExcess: BigDecimal? = null
        var upExcess: BigDecimal? = null
        var diameter: BigDecimal? = null
        var volume: BigDecimal? = null
        var weight: BigDecimal? = null
        var maxLoad: BigDecimal? = null
        var size: String? = null
        var materials: String? = null
        var color: String? = null
        var providerName: String? = null
        var family: String? = null
        var subfamily: String? = null
        var parcelCount: Int? = null
        /**
         * These two are fixed instances that the loader fills field by field. The Furniture
         * constructor converts or copies them rather than keeping them.
         */
        val parametricTempData: ParametricTempData = ParametricTempData()
        val volumeCheckerTempData: WorkspaceTempData = WorkspaceTempData()
        var position: Long = 0L
        var collisionStatus: CollisionStatus? = null
        var defaultShadeCategoryId: Long? = null
        var catalog: Catalog? = null
        var overrideLocationRenaming: Boolean = false
        var overrideZoneRenaming: Boolean = false
        var classifier: FurnitureClassifier? = null
        var displayThemes: Boolean = false
        var isModular: Boolean = false
        var defaultConfigId: String? = null
        var themeConfigTarget: String? = null
        var isBuyable: Boolean = false
        var structureId: Long? = null
        var isRoom: Boolean = false
        var predefinedProjectId: Long? = null
        var displayPrice: Boolean = false
        var parent: Category? = null
        var isDisplayable: Boolean = false
    }

    /**
     * Parametric bounds of a furniture's row (parametric_* columns); missing ones read as zero.
     */
    class ParametricTempData {
        var depthDefault: BigDecimal? = null
        var depthMax: BigDecimal? = null
        var depthMin: BigDecimal? = null
        var heightDefault: BigDecimal? = null
        var heightMax: BigDecimal? = null
        var heightMin: BigDecimal? = null
        var widtDefault: BigDecimal? = null
        var widthMax: BigDecimal? = null
        var widthMin: BigDecimal? = null
        var doorMaximumSize: BigDecimal? = null
        var doorMinimumSize: BigDecimal? = null

        // The door sizes bound the width of one door in the door-count mode.
        fun toConfiguration(): ParametricConfiguration {
            // Turns a missing bound into zero, so a row with only widthMax 80 gives 80 in that
            // slot and zero in every other.
            fun v(d: BigDecimal?) = d ?: BigDecimal.ZERO
            // Each triple is passed as default, max, min, except the door triple, which passes the
            // minimum door size first and last with the maximum between them. Depth and height are
            // each passed twice, so they fill two triples.
            return ParametricConfiguration(
                v(depthDefault), v(depthMax), v(depthMin),
                v(heightDefault), v(heightMax), v(heightMin),
                v(widtDefault), v(widthMax), v(widthMin),
                v(depthDefault), v(depthMax), v(depthMin),
                v(heightDefault), v(heightMax), v(heightMin),
                v(doorMinimumSize), v(doorMaximumSize), v(doorMinimumSize),
            )
        }
    }

    /**
     * Workspace box of a furniture, checked when pieces are placed in it.
     */
    data class WorkspaceTempData(
        var workspaceX: BigDecimal = BigDecimal.ZERO,
        var workspaceY: BigDecimal = BigDecimal.ZERO,
        var workspaceZ: BigDecimal = BigDecimal.ZERO,
        var workspaceOffsetX: BigDecimal = BigDecimal.ZERO,
        var workspaceOffsetY: BigDecimal = BigDecimal.ZERO,
        var workspaceOffsetZ: BigDecimal = BigDecimal.ZERO,
    ) : java.io.Serializable
}
