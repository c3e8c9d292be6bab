/*
 * The level-0 modifiable of a configuration. It keeps its surface and shade styles from the row,
 * its targets by kind in a ModifiableTargets, and a link to the configuration whose furniture
 * supplies the container ids. containerId returns null until linkTo has been given a
 * configuration. setConstructionDataReady raises a flag that is never cleared. The companion turns
 * three booleans into the bit flags of the support and transformation columns.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import java.math.BigDecimal

/**
 * The 3D structure of a furniture (structures row): the base modifiable the accessories and
 * shades of a configuration are placed on, at level 0 under the parent id -1.
 */
class Structure(data: StructureTempData) : Modifiable {
    private val id: Long = data.id
    private val surface: BigDecimal = data.surface
    private val shadeOpacityStyle: ShadeOpacityStyle? = data.shadeOpacityStyle
    private val shadeRotationStyle: ShadeRotationStyle? = data.shadeRotationStyle

    // Configuration whose furniture holds the containers of the targets, once linked.
    private var configuration: Configuration? = null

    // Targets of the structure by kind, filled by the target loaders.
    private val targets = ModifiableTargets()

    override var isConstructionDataReady: Boolean = false
        private set

    fun id(): Long = id

    override fun surface(): BigDecimal = surface

    fun shadeOpacityStyle(): ShadeOpacityStyle? = shadeOpacityStyle

    fun shadeRotationStyle(): ShadeRotationStyle? = shadeRotationStyle

    /**
     * Passing null unlinks the structure, after which containerId returns null for every kind.
     */
    fun linkTo(configuration: Configuration?) {
        this.configuration = configuration
    }

    fun setConstructionDataReady() {
        isConstructionDataReady = true
    }

    override fun <T : BaseTarget> targets(type: Modifiable.ModifiableType): MutableMap<Long, T> = targets.of(type)

    override fun containerId(type: Modifiable.ModifiableType?): Long? =
        configuration?.let { ModifiableTargets.containerId(it, type) }

    /**
     * The pair joins the fixed structure type with this row's id, naming the structure's documents
     * by type and id.
     */
    override val fileableInfo: Pair<String, Long>
        get() = FILEABLE_TYPE to id

    override fun level(): Long = 0L

    // The structure stands on no location.
    override fun parentLocation(): AssemblyLocation? = null

    /**
     * Every structure returns the same constant whatever its row id, so a child placed on the
     * structure is parented the same way in every configuration.
     */
    override fun idAsParent(): Long = Configuration.STRUCTURE_ID

    /**
     * Mutable holder the DAO fills from a row.
     */
    class StructureTempData {
        var id: Long = 0L
        var surface: BigDecimal = BigDecimal.ZERO
        var shadeOpacityStyle: ShadeOpacityStyle? = null
        var shadeRotationStyle: ShadeRotationStyle? = null
    }

    companion object {
        // Fileable type of the structures' documents (FileableType.STRUCTURE).
        private const val FILEABLE_TYPE = "structure"

        /**
         * The support column's bit flags from its three booleans, the first as the lowest bit.
         */
        @JvmStatic
        fun dbSupportFlagFromBooleans(first: Boolean, second: Boolean, third: Boolean): Int = flags(first, second, third)

        /**
         * The transformation column's bit flags from its three booleans, the first as the lowest
         * bit.
         */
        @JvmStatic
        fun dbTransformationFlagFromBooleans(first: Boolean, second: Boolean, third: Boolean): Int =
            flags(first, second, third)

        /**
         * Each true value sets the bit 1 shl its index. So true, false, true gives 1 or 4, which
         * is 5, and all false gives 0.
         */
        private fun flags(vararg values: Boolean): Int =
            values.foldIndexed(0) { index, flags, value -> if (value) flags or (1 shl index) else flags }
    }
}
