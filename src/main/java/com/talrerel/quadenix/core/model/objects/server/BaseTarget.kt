/*
 * Models the places of a modifiable where parts are put, and the identity, display, ordering and
 * matching logic that accessory locations and shade zones share. Subclasses supply the internal id
 * and whether the part can be removed. fitsAny matches compatibility strings against
 * compatibilityIds, which is only the internal id unless a subclass changes it, and the companion
 * filter uses that match to keep or drop filterable targets. The overridable flag is the only
 * mutable field, so a loader can narrow it after construction. Identity is the concrete class plus
 * the id, and ordering is position, then id.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * A place of a modifiable where parts go: an accessory location ([AssemblyLocation]) or a shade
 * zone ([Zone]). [overridable] tells whether the user may change the part on it; the target
 * loader narrows it with the overrides of the container.
 */
abstract class BaseTarget(
    private val id: Long,
    private val name: String,
    private val guidance: String?,
    @JvmField val position: Long,
    @JvmField val configTarget: String?,
    private var overridable: Boolean,
    @JvmField val filterable: Boolean,
    private val autoApplyEverywhere: Boolean,
    @JvmField val autoAddOnTheme: Boolean,
    @JvmField val catalog: Catalog?,
) : Comparable<BaseTarget> {
    fun id(): Long = id

    /**
     * Targets sort by their catalog position, then by id.
     */
    override fun compareTo(other: BaseTarget): Int {
        // Position decides first and ids break ties. Two targets at position 2 with ids 9 and 4
        // sort as 4, then 9. Only targets with the same position and the same id compare as equal.
        val byPosition = position.compareTo(other.position)
        return if (byPosition != 0) byPosition else id.compareTo(other.id)
    }

    /**
     * The id the catalog and the 3D model name the target by.
     */
    abstract fun internalId(): String

    /**
     * True when the part on the target may be removed, leaving it empty.
     */
    abstract val isRemovable: Boolean

    /**
     * Name shown for the target of [configuration]; an unnamed target on [accessory] takes the
     * accessory's name.
     */
    fun name(configuration: Configuration?, accessory: Accessory?): String =
        if (name.isBlank() && accessory != null) accessory.name() else name

    /**
     * Help text shown when choosing the part of the target, null when there is none.
     */
    fun guidance(configuration: Configuration?, accessory: Accessory?): String? = guidance?.takeIf { it.isNotBlank() }

    fun overridable(): Boolean = overridable

    /**
     * This is the only setter, and it can both raise and lower the flag. Every later call to
     * overridable() returns the value set here.
     */
    fun setOverridable(overridable: Boolean) {
        this.overridable = overridable
    }

    /**
     * True when the part chosen on the target goes on every target of the same kind.
     */
    fun autoApplyEverywhere(): Boolean = autoApplyEverywhere

    /**
     * True when the part on the target may show a shade panel; only accessory locations allow it.
     */
    open fun allowShadePanel(): Boolean = false

    // Values a part's target names match when the target is looked up by compatibility.
    internal open fun compatibilityIds(): List<String> = listOf(internalId())

    /**
     * True when one of [compatibilities] (anchor internal ids or material ids) names the target.
     */
    fun fitsAny(compatibilities: Collection<String>): Boolean = compatibilityIds().any { it in compatibilities }

    /**
     * Both the concrete class and the id must match, so a location and a zone that share id 5 are
     * not equal. hashCode uses only the id, which stays consistent with this.
     */
    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass && (other as BaseTarget).id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "${javaClass.simpleName}($id, $name)"

    /**
     * A non-filterable target is always kept. An empty filteredTargets drops every filterable
     * target, while null returns the same list unchanged.
     */
    internal companion object {
        /**
         * The targets of [targets] kept by [filteredTargets]: a filterable target is kept only
         * when its internal id is among them; without [filteredTargets], every target is kept.
         */
        fun <T : BaseTarget> filter(targets: List<T>, filteredTargets: Collection<String>?): List<T> =
            if (filteredTargets == null) targets
            else targets.filter { !it.filterable || it.fitsAny(filteredTargets) }
    }
}
