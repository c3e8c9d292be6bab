/*
 * A shade part built from a DAO holder. The row's identity and price go to BasePart, while the
 * unit surface, categories and surface to fill stay here. Once the surface to fill is known,
 * price() switches from the row price to units times unit price. The two copy methods differ only
 * in runtime state: copy keeps the surface and rotation, while copyWithoutRuntimeInfo starts again
 * from the holder.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A shade (shades row) placed on a zone of the structure or of an accessory. A shade sold by unit
 * ([unitSurface] set) costs its [unitPrice] times the units that cover the surface to fill.
 */
class Shade private constructor(private val data: ShadeTempData, relationship: PartInstance) :
    BasePart<Shade>(data.id, data.name, data.description, data.reference, data.internalReference,
        data.family, data.price, data.ecotax, relationship) {

    /**
     * The holder must carry a relationship; if it is null, construction throws here.
     */
    constructor(data: ShadeTempData) : this(data, data.relationship!!)

    private val unitSurface: BigDecimal? = data.unitSurface
    /**
     * toList makes a new list, so giving the holder another list for the next row leaves this
     * shade's categories unchanged.
     */
    private val shadeCategories: List<ShadeCategory> = data.shadeCategories.toList()

    // Surface of the modifiable the shade covers, known once it is placed.
    private var surfaceToFill: BigDecimal? = data.surfaceToFill

    /**
     * Rotation in degrees the user gave the shade, null when not turned.
     */
    var rotationOffset: Float? = null

    override fun partType(): ModelType = ModelType.shade

    override fun copy(relationship: PartInstance): Shade = keepStateIn(Shade(data, relationship)).also {
        it.surfaceToFill = surfaceToFill
        it.rotationOffset = rotationOffset
    }

    /**
     * The new shade takes surfaceToFill from the holder again and has a null rotationOffset.
     */
    override fun copyWithoutRuntimeInfo(relationship: PartInstance): Shade = keepStateIn(Shade(data, relationship))

    fun surfaceToFill(): BigDecimal? = surfaceToFill

    fun setSurfaceToFill(surfaceToFill: BigDecimal?) {
        this.surfaceToFill = surfaceToFill
    }

    fun shadeCategories(): List<ShadeCategory> = shadeCategories

    /**
     * Only the first category is used: its full path, then the shade name. With no category, the
     * bare name is returned.
     */
    override fun nameWithCategories(): String =
        shadeCategories.firstOrNull()?.let { it.nameWithParents() + " / " + name() } ?: name()

    /**
     * The categories of the shade with all their parents, each once.
     */
    fun shadeCategoriesWithAllParents(): List<ShadeCategory> {
        val all = LinkedHashSet<ShadeCategory>()
        for (category in shadeCategories) {
            var current: ShadeCategory? = category
            // Climbing stops at a category already collected, because its parents are already in
            // the set too. The result lists each category before its parents.
            while (current != null && all.add(current)) current = current.parent()
        }
        return all.toList()
    }

    /**
     * True when the shade is sold by unit and the units covering its surface can be counted; with
     * [withUnitPrice], its unit price must be known too.
     */
    fun hasUnitDetails(withUnitPrice: Boolean = false): Boolean =
        numberOfUnits() != null && (!withUnitPrice || unitPrice() != null)

    /**
     * Units needed to cover the surface to fill, rounded up; null when the shade is not sold by
     * unit or the surface is unknown.
     */
    fun numberOfUnits(): Int? {
        // A zero or negative unit surface counts as not sold by unit, which also keeps the
        // division below from dividing by zero.
        val unit = unitSurface?.takeIf { it.signum() > 0 } ?: return null
        val surface = surfaceToFill ?: return null
        // For example, a surface of 1.2 with units of 0.5 gives 2.4, rounded up to 3 units.
        return surface.divide(unit, 0, RoundingMode.CEILING).toInt()
    }

    /**
     * Price of one unit; the price of the row for a shade sold by unit.
     */
    fun unitPrice(): BigDecimal? = super.price()

    /**
     * The price of the units covering the surface for a shade sold by unit, else its own price.
     */
    override fun price(): BigDecimal? {
        val units = numberOfUnits() ?: return super.price()
        // When units are known but there is no unit price, the price is null rather than the row
        // price. For example, 3 units at 10 give 30.
        return unitPrice()?.multiply(BigDecimal(units))
    }

    /**
     * Mutable holder the DAO fills from a row.
     */
    class ShadeTempData {
        var id: Long = 0L
        var name: String = ""
        var description: String? = null
        var reference: String = ""
        var internalReference: String = ""
        var family: String? = null
        var price: BigDecimal? = null
        var ecotax: BigDecimal? = null
        var unitSurface: BigDecimal? = null
        var surfaceToFill: BigDecimal? = null
        var shadeCategories: List<ShadeCategory> = emptyList()
        var relationship: PartInstance? = null
    }
}
