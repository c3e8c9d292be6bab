/*
 * Describes where a part sits, both in the 3D model and in the catalog, and gives each placement
 * an id. The factory methods build placements from a modifiable and either a zone (for shades, one
 * target per material id) or an assembly location (for accessories, a single anchor one level
 * deeper). A null id draws a new negative id from a shared counter. PartLocation and
 * PartCompatibility hold the two views of the place, and PartTarget splits an anchor name into its
 * catalog name and its numbered suffix. Equality ignores the id, so placements work as map keys
 * for parts.
 */
package com.talrerel.quadenix.core.model.interfaces.parts

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.Zone
import java.io.Serializable
import java.util.concurrent.atomic.AtomicLong

/**
 * Where a part stands in a configuration: its [location] (level, parent modifiable and targets in
 * the 3D model) and its [compatibility] (container and target ids in the catalog). [id] names the
 * placement; the parts placed on an accessory use its id as their parent id.
 *
 * Two instances are equal when they stand at the same place, whatever their ids, so a placement
 * built again finds the parts stored under it.
 */
class PartInstance private constructor(
    private val id: Long,
    private val location: PartLocation,
    private val compatibility: PartCompatibility,
) : Serializable {

    fun id(): Long = id

    fun location(): PartLocation = location

    fun compatibility(): PartCompatibility = compatibility

    /**
     * PartLocation and PartCompatibility are data classes, so this compares level, parent id,
     * target list and the two catalog ids field by field. Two shade placements on parent -2 over
     * the same material ids and zone are therefore equal even with ids -3 and 57.
     */
    override fun equals(other: Any?): Boolean =
        other is PartInstance && other.location == location && other.compatibility == compatibility

    /**
     * Leaves out id just as equals does, which keeps hashCode consistent with equals; otherwise
     * equal placements could fall in different buckets.
     */
    override fun hashCode(): Int = 31 * location.hashCode() + compatibility.hashCode()

    /**
     * Prints the id even though equals ignores it, so two equal placements can print differently.
     */
    override fun toString(): String = "PartInstance(id=$id, location=$location, compatibility=$compatibility)"

    /**
     * Place of a part in the 3D model: its [level] (0 on the structure, one more for each
     * accessory below), the relationship id of the modifiable it is on ([parentId], -1 for the
     * structure) and the targets of that modifiable it covers.
     */
    data class PartLocation(
        @JvmField val level: Long,
        @JvmField val parentId: Long,
        @JvmField val targets: List<PartTarget?>,
    ) : Serializable {
        /**
         * The first target, which anchors an accessory; throws when there is none.
         */
        fun firstTargetAsAnchor(): PartTarget =
            targets.firstOrNull() ?: throw IllegalStateException("No target to anchor on in $this")

        /**
         * The names of the targets in the 3D model.
         */
        val targetsFor3D: List<String>
            get() = targets.mapNotNull { it?.targetFor3D() }
    }

    /**
     * Place of a part in the catalog: the container (assembly or dressing) and the target
     * (assembly location or zone) ids.
     */
    data class PartCompatibility(
        @JvmField val containerId: Long,
        @JvmField val targetId: Long,
    ) : Serializable

    /**
     * One target of a location: an anchor internal id, with an optional [suffix] telling one of
     * the numbered copies of an incremental anchor, or a material id of a zone.
     */
    data class PartTarget(private val target: String, private val suffix: String?) : Serializable {
        /**
         * The target as the catalog names it, without suffix.
         */
        fun targetForCompatibility(): String = target

        /**
         * The target as the 3D model names it, with its suffix.
         */
        fun targetFor3D(): String = if (suffix.isNullOrEmpty()) target else target + suffix

        /**
         * The suffix of an incremental anchor, empty when there is none.
         */
        fun suffix(): String = suffix.orEmpty()

        /**
         * fromAsList gives an empty list for a null or empty anchor id, and firstTargetAsAnchor
         * throws on a location built from that list. from(materialIds) turns a null list into no
         * targets, and its targets never carry a suffix.
         */
        companion object {
            /**
             * A list of the one anchor [internalId] with [suffix]; empty without anchor.
             */
            @JvmStatic
            fun fromAsList(internalId: String?, suffix: String?): List<PartTarget> =
                if (internalId.isNullOrEmpty()) emptyList() else listOf(PartTarget(internalId, suffix))

            /**
             * One target per material id of a zone.
             */
            @JvmStatic
            fun from(materialIds: List<String>?): List<PartTarget> =
                materialIds.orEmpty().map { PartTarget(it, null) }

            /**
             * One target per anchor of [targets]; with [useIncrementalAnchors], a trailing number
             * of an anchor is its suffix ("door_2" is the anchor "door_" with suffix "2").
             */
            @JvmStatic
            fun from(useIncrementalAnchors: Boolean, targets: List<String>): List<PartTarget> =
                targets.map {
                    // The name is split only with useIncrementalAnchors; otherwise the whole
                    // string is the target, even when it ends in digits.
                    if (useIncrementalAnchors) {
                        // Strips every trailing digit, so "door_12" gives the base "door_", and a
                        // name made only of digits, such as "12", gives an empty base.
                        val base = it.trimEnd { c -> c.isDigit() }
                        // The suffix is what was stripped: "door_12" gives "12", while "door"
                        // gives an empty substring that becomes null, so targetFor3D returns
                        // "door" as it is. Base plus suffix always rebuilds the input string.
                        PartTarget(base, it.substring(base.length).ifEmpty { null })
                    } else {
                        PartTarget(it, null)
                    }
                }
        }
    }

    /**
     * NEXT_ID starts at -1 and decrementAndGet runs first, so the first new id is -2, then -3 and
     * so on. A new placement therefore never takes -1, the parent id the configuration uses for
     * the structure. The shade factory keeps the modifiable's own level and the accessory factory
     * goes one level deeper. Both use NO_CONTAINER (-1) when the furniture has no dressing or
     * assembly id.
     */
    companion object {
        // Ids of placements made in the app; kept apart from stored ones, which are positive.
        private val NEXT_ID = AtomicLong(-1L)

        /**
         * The placement with [id], or a new id when null.
         */
        @JvmStatic
        fun from(id: Long?, location: PartLocation, compatibility: PartCompatibility): PartInstance =
            PartInstance(id ?: NEXT_ID.decrementAndGet(), location, compatibility)

        /**
         * A new placement for a shade on [zone] of [modifiable] in [configuration].
         */
        @JvmStatic
        fun from(configuration: Configuration, modifiable: Modifiable, zone: Zone): PartInstance =
            from(
                null,
                PartLocation(modifiable.level(), modifiable.idAsParent(), PartTarget.from(zone.materialIds())),
                PartCompatibility(configuration.furniture().dressingId() ?: NO_CONTAINER, zone.id()),
            )

        /**
         * A new placement for an accessory on [location] of [modifiable] in [configuration], one
         * level below the modifiable.
         */
        @JvmStatic
        fun from(configuration: Configuration, modifiable: Modifiable, location: AssemblyLocation): PartInstance =
            from(
                null,
                PartLocation(modifiable.level() + 1L, modifiable.idAsParent(), PartTarget.fromAsList(location.internalId(), null)),
                PartCompatibility(configuration.furniture().assemblyId() ?: NO_CONTAINER, location.id()),
            )

        // Container id of a furniture without dressing or assembly.
        private const val NO_CONTAINER = -1L
    }
}
