/*
 * One assembly location as read by the loader. The shared target fields go to BaseTarget. The
 * location's own fields (internal id, tags, tab titles, rotation and shade panel rules) are copied
 * out of the reused LocationTempData into vals. Tags decide which accessories fit through
 * AssemblyTags.isCompatibleWith, and filterOverridableTargets narrows a target list by internal
 * id.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A location of a modifiable where an accessory plugs in (assembly_locations row, see
 * AssemblyLocationLoader), named [internalId] in the 3D model.
 */
class AssemblyLocation(data: LocationTempData) : BaseTarget(
    data.id, data.name, data.guidance, data.position, data.configTarget, data.overridable,
    data.filterable, data.autoApplyEverywhere, data.autoAddOnTheme, data.catalog,
) {
    private val internalId: String = data.internalId
    private val zonesGuidance: String? = data.zonesGuidance
    /**
     * Backs isRemovable, which BasePart.isRemovable reads for accessories placed here.
     */
    private val removable: Boolean = data.removable

    /** Tab title of the location in the chooser, null for the default one. */
    val locationTab: String? = data.locationTab

    /** Tab title of the zones of the accessory on the location, null for the default one. */
    val zonesTab: String? = data.zonesTab

    private val tags: AssemblyTags = data.tags

    val isRotatable: Boolean = data.rotatable
    val allowParentRotation: Boolean = data.allowParentRotation
    private val allowShadePanel: Boolean = data.allowShadePanel

    /**
     * The id the 3D model knows the location by; it is also the key filterOverridableTargets
     * matches on.
     */
    override fun internalId(): String = internalId

    /**
     * Tags an accessory must share to fit the location.
     */
    fun tags(): AssemblyTags = tags

    override val isRemovable: Boolean
        get() = removable

    /**
     * Help text shown when choosing the shades of the accessory on the location.
     */
    fun zonesGuidance(): String? = zonesGuidance

    /**
     * True when the accessory on the location may show a shade panel.
     */
    override fun allowShadePanel(): Boolean = allowShadePanel

    /**
     * Mutable holder the loader fills from a row, reused from row to row.
     */
    class LocationTempData {
        /**
         * The holder is reused from row to row, so any field the loader leaves unset keeps the
         * previous row's value.
         */
        var id: Long = 0L
        var name: String = ""
        var guidance: String? = null
        var zonesGuidance: String? = null
        var locationTab: String? = null
        var zonesTab: String? = null
        var internalId: String = ""
        /**
         * The default empty set fits only locations whose tags are also empty.
         */
        var tags: AssemblyTags = AssemblyTags(emptySet())
        var position: Long = 0L
        var configTarget: String? = null
        var overridable: Boolean = false
        var filterable: Boolean = false
        var autoApplyEverywhere: Boolean = false
        var autoAddOnTheme: Boolean = false
        var removable: Boolean = false
        var rotatable: Boolean = false
        var allowParentRotation: Boolean = false
        var allowShadePanel: Boolean = false
        var catalog: Catalog? = null
    }

    /**
     * Delegates to BaseTarget.filter, so this method and the base filter always agree.
     */
    companion object {
        /**
         * The locations of [targets] kept by [filteredTargets] (internal ids); all without it.
         */
        @JvmStatic
        fun filterOverridableTargets(targets: List<BaseTarget>, filteredTargets: Collection<String>?): List<BaseTarget> =
            BaseTarget.filter(targets, filteredTargets)
    }
}
