/*
 * Computes parts for a configuration without storing them in it; only a private working copy
 * receives parts, in defaultPartsOfEmptyConfiguration. Default parts come from defaultPart, which
 * asks the ConfigurationCreator whether a target's config choice is available and only then
 * creates it. missingAccessories and missingShades apply defaultPart to every empty target.
 * defaultPartsOnAccessoryLoad first looks through keptPart for the part the replaced accessory
 * held. defaultPartsOnShadeLoad copies a shade onto other modifiables that expose the same zone
 * id. allShadesFromTheme resolves the theme's links zone by zone.
 */
package com.talrerel.quadenix.core.model.utils.parts

import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone

/**
 * Helpers on the parts of configurations: the default parts of the targets left empty.
 *
 * A target names its default part by a config choice ([BaseTarget.configTarget]); a target
 * without one stays empty.
 */
object PartsUtils {
    /**
     * Sorts [accessories] in place by level, so an accessory comes after the one it is placed on
     * and finds its parent when placed in this order; the sort is stable within a level.
     */
    @JvmStatic
    fun sortAccessories(accessories: MutableList<Accessory>) {
        // sortBy is stable, so accessories of equal level keep their input order, e.g. levels [2a,
        // 1, 2b] give [1, 2a, 2b].
        accessories.sortBy { it.relationship().location().level }
    }

    /**
     * Sets [state] as the styles of its modifiable allow: a switch the user cannot turn on
     * (deactivated or no style) is off.
     */
    @JvmStatic
    fun applyInstanceState(state: Configuration.InstanceState, opacityStyle: ShadeOpacityStyle?, rotationStyle: ShadeRotationStyle?) {
        // Neither flag is ever turned on here: a flag that is off stays off, and one that is on is
        // kept only under ACTIVABLE, so a null style clears it.
        if (opacityStyle != ShadeOpacityStyle.ACTIVABLE) state.setOpaque(false)
        if (rotationStyle != ShadeRotationStyle.ACTIVABLE) state.setRotated(false)
    }

    /**
     * Default parts of a configuration holding only its structure: the default accessories level
     * by level (those of the accessories placed just before included), then the default shades of
     * every zone. Worked out on a copy, so [configuration] is left unchanged.
     */
    @JvmStatic
    fun defaultPartsOfEmptyConfiguration(configuration: Configuration, creator: ConfigurationCreator): List<BasePart<*>> {
        // Defaults are stored on the copy rather than on configuration, so each later round sees
        // the locations they have filled.
        val work = configuration.copy()
        val parts = ArrayList<BasePart<*>>()
        // Each round fills the locations opened by the accessories of the round before; a location
        // once filled is no longer missing, so the rounds end with the deepest defaults.
        var accessories = missingAccessories(work, creator)
        // For example, a base with one empty location gets default A in round one, A's own empty
        // location is found in round two, and a round that finds nothing ends the loop. A location
        // with no available default yields nothing, so it does not keep the loop going.
        while (accessories.isNotEmpty()) {
            accessories.forEach { work.storeDisplayedPart(it) }
            parts.addAll(accessories)
            accessories = missingAccessories(work, creator)
        }
        // Shades come last, once every accessory, and so every zone those accessories bring, is in
        // the copy.
        parts.addAll(missingShades(work, creator))
        return parts
    }

    /**
     * Parts to show with [accessory] when it is loaded on [configuration]: on each of its
     * locations and zones, the part the accessory it replaces held on the same target (or, with
     * [approximativeMatching], on a target of the same internal id), else the default part built
     * by [creator]. Targets of [accessory] whose id is in [selfExceptions] get none.
     */
    @JvmStatic
    fun defaultPartsOnAccessoryLoad(
        configuration: Configuration,
        creator: ConfigurationCreator,
        accessory: Accessory,
        selfExceptions: List<Long>,
        approximativeMatching: Boolean,
    ): List<BasePart<*>> {
        // placement gives the parent id and the location the new accessory goes to.
        val placement = accessory.relationship()
        // replaced is the accessory already on that parent and location, unless it has this same
        // placement id; then it is null and nothing is carried over.
        val replaced = configuration
            .accessoryOnParentAndLocation(placement.location().parentId, placement.compatibility().targetId)
            ?.takeIf { it.relationship().id() != placement.id() }
        val parts = ArrayList<BasePart<*>>()
        for (location in accessory.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
            if (location.id() in selfExceptions) continue
            val instance = PartInstance.from(configuration, accessory, location)
            // The old accessory's children are found through its id as parent. A kept part is
            // copied onto the new instance so that it hangs on the new accessory; with none the
            // default is tried, and a null default adds nothing.
            val kept = replaced?.let { configuration.accessoriesOnParent(it.idAsParent()) }
                ?.let { keptPart(it, location, approximativeMatching) }
            (kept?.copy(instance) ?: defaultPart(configuration, creator, accessory, location, Modifiable.ModifiableType.ACCESSORY, instance))
                ?.let { parts.add(it) }
        }
        // Zones follow the same rule as locations, reading the replaced accessory's shades instead
        // of its accessories.
        for (zone in accessory.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
            if (zone.id() in selfExceptions) continue
            val instance = PartInstance.from(configuration, accessory, zone)
            val kept = replaced?.let { configuration.shadesOnParent(it.idAsParent()) }
                ?.let { keptPart(it, zone, approximativeMatching) }
            (kept?.copy(instance) ?: defaultPart(configuration, creator, accessory, zone, Modifiable.ModifiableType.SHADE, instance))
                ?.let { parts.add(it) }
        }
        return parts
    }

    /**
     * Copies of [shade] for the other modifiables of [configuration] exposing its zone, when it
     * applies everywhere: as [applyEverywhere] tells, or when null as its zone is set up. Only the
     * copies [creator] finds available there are given.
     */
    @JvmStatic
    fun defaultPartsOnShadeLoad(
        configuration: Configuration,
        creator: ConfigurationCreator,
        shade: Shade,
        applyEverywhere: Boolean?,
    ): List<BasePart<*>> {
        val placement = shade.relationship()
        // Every other modifiable is searched for this same zone id, so only modifiables exposing a
        // zone with that id can receive a copy.
        val zoneId = placement.compatibility().targetId
        // An explicit applyEverywhere wins. Otherwise autoApplyEverywhere of the zone on the
        // shade's own modifiable decides, and a modifiable or zone that cannot be found counts as
        // false.
        val everywhere = applyEverywhere
            ?: configuration.modifiableForInstanceId(placement.location().parentId, false)
                ?.targets<Zone>(Modifiable.ModifiableType.SHADES)?.get(zoneId)?.autoApplyEverywhere()
            ?: false
        if (!everywhere) return emptyList()
        val parts = ArrayList<BasePart<*>>()
        for (modifiable in configuration.allModifiables()) {
            // The shade's own modifiable is skipped, since the shade is already placed there.
            if (modifiable.idAsParent() == placement.location().parentId) continue
            val zone = modifiable.targets<Zone>(Modifiable.ModifiableType.SHADES)[zoneId] ?: continue
            val instance = PartInstance.from(configuration, modifiable, zone)
            // The shade is named by its id with no config choice, so availability is checked for
            // this exact shade on the other modifiable.
            val partToDisplay = PartToDisplay(Modifiable.ModifiableType.SHADE, shade.id(), null, false, instance, modifiable)
            if (creator.isPartAvailable(configuration, partToDisplay)) parts.add(shade.copy(instance))
        }
        return parts
    }

    /**
     * The part among [parts] (placed on one modifiable) whose target is [target], or with
     * [approximativeMatching] one whose target shares its internal id.
     */
    private fun <T : BasePart<T>> keptPart(parts: List<T>, target: BaseTarget, approximativeMatching: Boolean): T? =
        parts.firstOrNull { it.relationship().compatibility().targetId == target.id() }
            ?: if (approximativeMatching) {
                // Tried only when no part has the exact target id, so an exact match beats any
                // approximate one. Here the first part wins if some non-null target of its
                // location fits target.
                parts.firstOrNull { part ->
                    part.relationship().location().targets.any { it != null && target.fitsAny(listOf(it.targetForCompatibility())) }
                }
            } else {
                null
            }

    /**
     * Default accessories for the accessory locations of [configuration]'s modifiables that hold
     * none, built by [creator]; not stored in the configuration.
     */
    @JvmStatic
    fun missingAccessories(configuration: Configuration, creator: ConfigurationCreator): List<Accessory> {
        // Without structure the result is empty, whatever the modifiables hold.
        if (!configuration.hasStructure()) return emptyList()
        val missing = ArrayList<Accessory>()
        for (modifiable in configuration.allModifiables()) {
            for (location in modifiable.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                // An occupied location is skipped, so a later call made after storing these
                // defaults returns only the locations those defaults opened.
                if (configuration.accessoryOnParentAndLocation(modifiable.idAsParent(), location.id()) != null) continue
                val instance = PartInstance.from(configuration, modifiable, location)
                (defaultPart(configuration, creator, modifiable, location, Modifiable.ModifiableType.ACCESSORY, instance) as? Accessory)
                    ?.let { missing.add(it) }
            }
        }
        return missing
    }

    /**
     * Default shades for the zones of [configuration]'s modifiables that hold none, built by
     * [creator]; not stored in the configuration.
     */
    @JvmStatic
    fun missingShades(configuration: Configuration, creator: ConfigurationCreator): List<Shade> {
        if (!configuration.hasStructure()) return emptyList()
        val missing = ArrayList<Shade>()
        for (modifiable in configuration.allModifiables()) {
            for (zone in modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                // The same skip for zones that already carry a shade.
                if (configuration.shadeOnParentAndZone(modifiable.idAsParent(), zone.id()) != null) continue
                val instance = PartInstance.from(configuration, modifiable, zone)
                (defaultPart(configuration, creator, modifiable, zone, Modifiable.ModifiableType.SHADE, instance) as? Shade)
                    ?.let { missing.add(it) }
            }
        }
        return missing
    }

    /**
     * Null when the target's config choice is null or empty, or when the creator reports it
     * unavailable. Callers cast the result to Accessory or Shade and drop anything that does not
     * match.
     */
    private fun defaultPart(
        configuration: Configuration,
        creator: ConfigurationCreator,
        modifiable: Modifiable,
        target: BaseTarget,
        type: Modifiable.ModifiableType,
        instance: PartInstance,
    ) = target.configTarget?.takeIf { it.isNotEmpty() }?.let { configChoice ->
        val partToDisplay = PartToDisplay(type, null, configChoice, true, instance, modifiable)
        // Availability is checked before creation, so createPart is asked only for parts the
        // creator accepts.
        if (creator.isPartAvailable(configuration, partToDisplay)) creator.createPart(configuration, partToDisplay) else null
    }

    // For ThemeConfigurationLoader.kt.
    /**
     * The shades of [configuration]'s theme on each zone of its modifiables: on a zone, the first
     * shade the theme links to that zone (by reference) that [creator] finds available there.
     * Zones the theme covers nowhere get none; nothing is stored in the configuration.
     */
    @JvmStatic
    fun allShadesFromTheme(configuration: Configuration, creator: ConfigurationCreator): List<Shade> {
        // A configuration with no theme gives an empty list before its structure is read.
        val theme = configuration.themeInstance().theme() ?: return emptyList()
        // A theme without links covers no zone, so the loops are skipped.
        if (!configuration.hasStructure() || theme.links().isEmpty()) return emptyList()
        val shades = ArrayList<Shade>()
        for (modifiable in configuration.allModifiables()) {
            for (zone in modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                val instance = PartInstance.from(configuration, modifiable, zone)
                // A theme sets each zone its own shade: only the links of this zone count.
                val references = theme.links().filter { it.targetId == zone.id() }.map { it.itemReference() }
                // References are tried in link order, and the first one that is available and
                // creates a Shade wins; a creation that is not a Shade moves on to the next
                // reference.
                references.firstNotNullOfOrNull { reference ->
                    val partToDisplay = PartToDisplay(Modifiable.ModifiableType.SHADE, null, reference, false, instance, modifiable)
                    if (creator.isPartAvailable(configuration, partToDisplay)) {
                        creator.createPart(configuration, partToDisplay) as? Shade
                    } else {
                        null
                    }
                }?.let { shades.add(it) }
            }
        }
        return shades
    }
}
