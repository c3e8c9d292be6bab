package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * A zone of a modifiable that takes a shade (zones row, see ZoneLoader), covering the materials
 * [materialIds] of the 3D model.
 */
class Zone(data: ZoneTempData) : BaseTarget(
    data.id, data.name, data.guidance, data.position, data.configTarget, data.overridable,
    data.filterable, data.autoApplyEverywhere, data.autoAddOnTheme, data.catalog,
) {
    private val materialIds: List<String> = data.materialIds.toList()
    private val rotationIncrement: Float? = data.rotationIncrement

    fun materialIds(): List<String> = materialIds

    /**
     * Step in degrees by which the shade of the zone turns, null when it cannot turn: the zone
     * has no step, or it is on an [accessory], or else on the structure of [configuration], whose
     * shades may not turn.
     */
    fun rotationIncrement(configuration: Configuration?, accessory: Accessory?): Float? {
        val style = if (accessory != null) accessory.shadeRotationStyle() else configuration?.takeIf { it.hasStructure() }?.structure()?.shadeRotationStyle()
        return if (style == ShadeRotationStyle.DEACTIVATED) null else rotationIncrement
    }

    /**
     * The zone is named by its materials.
     */
    override fun internalId(): String = materialIdsToString(materialIds)

    // A zone can always be left without a chosen shade.
    override val isRemovable: Boolean
        get() = true

    override fun compatibilityIds(): List<String> = materialIds

    /**
     * Mutable holder the loader fills from a row, reused from row to row.
     */
    class ZoneTempData {
        var id: Long = 0L
        var name: String = ""
        var guidance: String? = null
        var materialIds: List<String> = emptyList()
        var position: Long = 0L
        var configTarget: String? = null
        var rotationIncrement: Float? = null
        var overridable: Boolean = false
        var filterable: Boolean = false
        var autoApplyEverywhere: Boolean = false
        var autoAddOnTheme: Boolean = false
        var catalog: Catalog? = null
    }

    companion object {
        // Material ids are stored in one column, comma separated.
        private const val SEPARATOR = ","

        @JvmStatic
        fun materialIdsFromString(value: String?): List<String> =
            value.orEmpty().split(SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }

        @JvmStatic
        fun materialIdsToString(materialIds: List<String>?): String = materialIds.orEmpty().joinToString(SEPARATOR)

        /**
         * The zones of [targets] kept by [filteredTargets] (material ids); all without it.
         */
        @JvmStatic
        fun filterOverridableTargets(targets: List<BaseTarget>, filteredTargets: Collection<String>?): List<BaseTarget> =
            BaseTarget.filter(targets, filteredTargets)
    }
}
