/*
 * Pairs a target of a modifiable with the configuration it was found on and one or more part
 * placements. mergedWith and sharedKey let the same target on several configurations of one
 * furniture be gathered into one entry. The first placement of that entry stays the one used to
 * name it and find its photo, and entries sort by name for the targets list.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configuration

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BaseTarget

/**
 * A place of a configuration the user can set up: an accessory location or a shade zone
 * ([target]) of a modifiable (the structure or an accessory), with the part placements it stands
 * for ([instances]; several when it gathers the same target of several configurations).
 */
class ConfigurableTarget<T : BaseTarget>(
    val configuration: Configuration,
    val modifiable: Modifiable,
    val target: T,
    val type: Modifiable.ModifiableType,
    val instances: List<PartInstance>,
) : Comparable<ConfigurableTarget<*>> {
    /**
     * True for a shade zone, false for an accessory location.
     */
    val isForShades: Boolean
        get() = type == Modifiable.ModifiableType.SHADES

    /**
     * The placement on the configuration the target was found on.
     */
    fun mainInstance(): PartInstance = instances.first()

    /**
     * The modifiable is passed only when it is an accessory; for the structure the target gets
     * null.
     */
    fun name(): String = target.name(configuration, modifiable as? Accessory)

    /**
     * Path or URL of the photo of the part now on the target, null when there is none.
     */
    fun photo(): String? {
        // mainInstance throws NoSuchElementException when instances is empty, so a target needs at
        // least one placement.
        val instance = mainInstance()
        val parentId = instance.location().parentId
        val targetId = instance.compatibility().targetId
        // The placement's parent id and target id pick either a shade zone or an accessory
        // location, depending on the target's kind.
        val part = if (isForShades) {
            configuration.shadeOnParentAndZone(parentId, targetId)
        } else {
            configuration.accessoryOnParentAndLocation(parentId, targetId)
        }
        // Null when no part is on the target, or when its photo has no document form.
        return part?.photo()?.asDocument()?.let { Model.files().filePathOrUrl(it) }
    }

    /**
     * The same target gathering the placements of [other] too.
     */
    internal fun mergedWith(other: ConfigurableTarget<*>): ConfigurableTarget<T> =
        ConfigurableTarget(configuration, modifiable, target, type, instances + other.instances)

    /**
     * Key telling the same target on two configurations of one furniture: kind, target id and level.
     */
    internal fun sharedKey(): Triple<Modifiable.ModifiableType, Long, Long> =
        Triple(type, mainInstance().compatibility().targetId, mainInstance().location().level)

    // For ConfigurableTargetAdapter (its rows are list items, which order by their content).
    /** Targets order by their name, as the targets page lists them. */
    override fun compareTo(other: ConfigurableTarget<*>): Int = name().compareTo(other.name())
}
