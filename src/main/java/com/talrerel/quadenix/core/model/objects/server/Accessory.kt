/*
 * One accessory read from the server, together with its runtime state. The DAO fills a reused
 * AccessoryTempData, and the public constructor snapshots it so that each accessory keeps its own
 * row. copy rebuilds an accessory from that same snapshot at a new relationship. Fixed row values
 * become vals, while placement, loaded targets, shade presence, construction readiness and male
 * locations change after construction through setters and loaders.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.enums.typing.AccessoryClassifier
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.utils.transform.Rotation
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.talrerel.quadenix.core.utils.transform.Translation
import java.math.BigDecimal

/**
 * An accessory (accessories row, see AccessoryDao.fillAccessory) placed on a furniture or on
 * another accessory, with the male locations it plugs into.
 */
class Accessory private constructor(private val data: AccessoryTempData, relationship: PartInstance) :
    BasePart<Accessory>(data.id, data.name, data.description, data.reference, data.internalReference,
        data.family, data.price, data.ecotax, relationship), Modifiable {

    // The DAO reuses its holder from row to row: the accessory keeps the values of its own row,
    // which its copies are made from.
    constructor(data: AccessoryTempData) : this(data.snapshot(), data.relationship!!)

    /**
     * Put before the name by nameWithCategories when it is not blank.
     */
    val categoriesAsString: String? = data.categoriesAsString
    val catalogId: Long = data.catalogId
    private val surface: BigDecimal = data.surface
    private val shadeOpacityStyle: ShadeOpacityStyle? = data.shadeOpacityStyle
    private val shadeRotationStyle: ShadeRotationStyle? = data.shadeRotationStyle
    val hasIncrementalAnchorId: Boolean = data.hasIncrementalAnchorId
    val x: BigDecimal = data.x
    val y: BigDecimal = data.y
    val z: BigDecimal = data.z
    val position: Long = data.position
    val isEcolixFurniture: Boolean = data.isEcolixFurniture
    val classifier: AccessoryClassifier? = data.classifier
    val isModular: Boolean = data.isModular
    val configChoice: String? = data.configChoice
    val isEmpty: Boolean = data.isEmpty

    /** Locations of this accessory that plug into the female locations of its target. */
    val maleLocations: MutableList<AssemblyMaleLocation> = ArrayList()

    // Set once the construction documents of the accessory are read.
    override var isConstructionDataReady: Boolean = false
        /**
         * Only setConstructionDataReady changes it, and only from false to true.
         */
        private set

    // Where the accessory stands relative to its anchor; none until read or moved.
    private var transformations: Transformations = Transformations(Translation(), Rotation())

    // Targets of the accessory by kind, filled by the target loaders.
    private val targets = ModifiableTargets()

    // Zones of the accessory that take shades, once loaded.
    private var hasShades: Boolean = false

    override fun partType(): ModelType = ModelType.accessory

    /**
     * The copy is built from the same snapshot at the new relationship and receives the photo and
     * the same Transformations object. Its targets, male locations, shade flag, construction flag
     * and configuration link start empty or false.
     */
    override fun copy(relationship: PartInstance): Accessory =
        keepStateIn(Accessory(data, relationship)).also { it.transformations = transformations }

    /**
     * The map comes from ModifiableTargets for the given kind. T is not checked, so callers must
     * ask for the target type that this kind holds.
     */
    override fun <T : BaseTarget> targets(type: Modifiable.ModifiableType): MutableMap<Long, T> = targets.of(type)

    /**
     * The targets of an accessory are overridden in the containers of the furniture it is on.
     */
    override fun containerId(type: Modifiable.ModifiableType?): Long? = configuration()?.let { ModifiableTargets.containerId(it, type) }

    override val fileableInfo: Pair<String, Long>
        get() = FILEABLE_TYPE to id()

    /**
     * Level of the location the accessory is placed at, read from its relationship.
     */
    override fun level(): Long = relationship().location().level

    /**
     * Null while the accessory is unlinked, or when its location is not among the parent's loaded
     * targets, as parentTarget returns.
     */
    override fun parentLocation(): AssemblyLocation? = parentTarget()

    /**
     * Example: categories "Handles / Metal" and name "Knob" give "Handles / Metal / Knob"; null or
     * blank categories give just "Knob".
     */
    override fun nameWithCategories(): String =
        categoriesAsString?.takeIf { it.isNotBlank() }?.let { "$it / ${name()}" } ?: name()

    /**
     * Place of the accessory relative to its anchor, as stored with the configuration.
     */
    fun transformations(): Transformations = transformations

    /**
     * Replaces the whole placement; copies made earlier keep the object they were handed.
     */
    fun setTransformations(transformations: Transformations) {
        this.transformations = transformations
    }

    override fun surface(): BigDecimal = surface

    fun shadeOpacityStyle(): ShadeOpacityStyle? = shadeOpacityStyle

    fun shadeRotationStyle(): ShadeRotationStyle? = shadeRotationStyle

    fun hasShades(): Boolean = hasShades

    fun setHasShades(hasShades: Boolean) {
        this.hasShades = hasShades
    }

    fun setConstructionDataReady() {
        isConstructionDataReady = true
    }

    private companion object {
        // Fileable type of the accessories' documents (FileableType.ACCESSORY).
        const val FILEABLE_TYPE = "accessory"
    }

    /**
     * Mutable holder the DAO fills from a row, reused from row to row.
     */
    class AccessoryTempData {
        var id: Long = 0L
        var name: String = ""
        var description: String? = null
        var categoriesAsString: String? = null
        var price: BigDecimal? = null
        var ecotax: BigDecimal? = null
        var catalogId: Long = 0L
        var reference: String = ""
        var internalReference: String = ""
        var surface: BigDecimal = BigDecimal.ZERO
        var shadeOpacityStyle: ShadeOpacityStyle? = null
        var shadeRotationStyle: ShadeRotationStyle? = null
        var hasIncrementalAnchorId: Boolean = false
        var x: BigDecimal = BigDecimal.ZERO
        var y: BigDecimal = BigDecimal.ZERO
        var z: BigDecimal = BigDecimal.ZERO
        /**
         * A val, so there is one volume box per holder, filled in place and not carried over by
         * snapshot.
         */
        val volumeCheckerTempData: VolumeTempData = VolumeTempData()
        var position: Long = 0L
        var isEcolixFurniture: Boolean = false
        var family: String? = null
        var classifier: AccessoryClassifier? = null
        var isModular: Boolean = false
        var configChoice: String? = null
        var isEmpty: Boolean = false
        /**
         * Must be set before the public Accessory constructor runs, which dereferences it with !!.
         */
        var relationship: PartInstance? = null

        /** The values read so far, in a holder of their own (the volume box is not kept). */
        fun snapshot(): AccessoryTempData = AccessoryTempData().also {
            // Each field except the volume box is copied over; the relationship and the BigDecimal
            // values are shared references, not duplicates.
            it.id = id
            it.name = name
            it.description = description
            it.categoriesAsString = categoriesAsString
            it.price = price
            it.ecotax = ecotax
            it.catalogId = catalogId
            it.reference = reference
            it.internalReference = internalReference
            it.surface = surface
            it.shadeOpacityStyle = shadeOpacityStyle
            it.shadeRotationStyle = shadeRotationStyle
            it.hasIncrementalAnchorId = hasIncrementalAnchorId
            it.x = x
            it.y = y
            it.z = z
            it.position = position
            it.isEcolixFurniture = isEcolixFurniture
            it.family = family
            it.classifier = classifier
            it.isModular = isModular
            it.configChoice = configChoice
            it.isEmpty = isEmpty
            it.relationship = relationship
        }
    }

    /**
     * Size and offset of an accessory's box, checked for collisions.
     */
    class VolumeTempData {
        var sizeX: BigDecimal = BigDecimal.ZERO
        var sizeY: BigDecimal = BigDecimal.ZERO
        var sizeZ: BigDecimal = BigDecimal.ZERO
        var offsetX: BigDecimal = BigDecimal.ZERO
        var offsetY: BigDecimal = BigDecimal.ZERO
        var offsetZ: BigDecimal = BigDecimal.ZERO
    }
}
