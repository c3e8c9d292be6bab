/*
 * Describes a piece of a configuration that holds its placement targets by kind and reports its
 * place in the tree of parts. Implementations supply the target maps, parent location, container
 * ids, fileable info, level and surface, and the default methods build on targets. allTargets
 * copies the map's values into a list. filteredTargets keeps every target when no compatibility is
 * given, or else those fitting any of them: with ("a", "b"), a target passes if fitsAny(["a",
 * "b"]) is true. overridableTargets narrows that result to targets the user can set up, and models
 * reads this piece's documents of one file type.
 */
package com.talrerel.quadenix.core.model.interfaces

import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import java.math.BigDecimal

/**
 * A piece of a configuration that other parts are placed on: the furniture's structure or an
 * accessory. It holds its targets by kind ([ModifiableType.ACCESSORIES] for its accessory
 * locations, [ModifiableType.SHADES] for its shade zones), filled by the app's target loaders.
 */
interface Modifiable {
    /**
     * The targets of [type] by target id; the loaders put targets in it, so it is mutable.
     */
    fun <T : BaseTarget> targets(type: ModifiableType): MutableMap<Long, T>

    /**
     * Every target of [type], in loading order.
     */
    fun <T : BaseTarget> allTargets(type: ModifiableType): List<T> = targets<T>(type).values.toList()

    /**
     * The targets of [type] fitting [compatibilities] (anchor internal ids or material ids), the
     * user may set them up or not; every target without [compatibilities].
     */
    fun filteredTargets(type: ModifiableType, vararg compatibilities: String): List<BaseTarget> =
        allTargets<BaseTarget>(type).filter { compatibilities.isEmpty() || it.fitsAny(compatibilities.asList()) }

    /**
     * The targets of [type] fitting [compatibilities] that the user can set up.
     */
    fun overridableTargets(type: ModifiableType, vararg compatibilities: String): List<BaseTarget> =
        filteredTargets(type, *compatibilities).filter { it.overridable() }

    /**
     * The accessory location this modifiable stands on: null for the structure, or while the
     * location is not loaded.
     */
    fun parentLocation(): AssemblyLocation?

    /**
     * Id of the container (assembly or dressing) holding the overrides of the targets of [type],
     * null when there is none or no [type] is given.
     */
    fun containerId(type: ModifiableType?): Long?

    /**
     * The fileable type and id the targets of this modifiable are stored under.
     */
    val fileableInfo: Pair<String, Long>

    /**
     * True once the construction data (targets) of this modifiable are read.
     */
    val isConstructionDataReady: Boolean

    /**
     * Depth of this modifiable: 0 for the structure, one more for each accessory below.
     */
    fun level(): Long

    /**
     * Parent id under which the parts placed on this modifiable are stored.
     */
    fun idAsParent(): Long

    /**
     * Surface of the modifiable, which the shades placed on it cover.
     */
    fun surface(): BigDecimal

    /**
     * Kinds of targets (plural) and of parts placed on them (singular).
     */
    enum class ModifiableType {
        ACCESSORIES,
        SHADES,
        ACCESSORY,
        SHADE,
    }

    // For ConfigurationSession.kt (and AccessoryConfigurationMapper.kt).
    /**
     * The documents of this modifiable whose file type is [fileType] (e.g. "anchor"), read from the
     * catalog's documents by the modifiable's fileable type and id.
     */
    fun models(fileType: String): List<com.talrerel.quadenix.core.model.objects.server.Document> {
        // Destructures the pair as type text then id, so the first element must be a FileableType
        // value such as "furniture".
        val (fileableType, id) = fileableInfo
        // An unknown fileable type yields no documents instead of throwing, unlike
        // FileableType.safeFromValue.
        val type = com.talrerel.quadenix.core.model.enums.documents.FileableType.values()
            .firstOrNull { it.value() == fileableType } ?: return emptyList()
        // The data layer's instance is forced non-null, so it must be set up before this is
        // called. Only the documents owned by this exact id are read. They are kept when their
        // file type text equals fileType exactly, so "anchor" keeps anchors and drops models.
        return app.data.db.DataLayer.instance!!.typedLinks().documentsOf(type, setOf(id))
            .filter { it.fileType() == fileType }
    }
}
