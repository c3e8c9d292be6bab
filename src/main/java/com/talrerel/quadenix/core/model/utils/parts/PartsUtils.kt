package com.talrerel.quadenix.core.model.utils.parts

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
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
     * Default accessories for the accessory locations of [configuration]'s modifiables that hold
     * none, built by [creator]; not stored in the configuration.
     */
    @JvmStatic
    fun missingAccessories(configuration: Configuration, creator: ConfigurationCreator): List<Accessory> {
        if (!configuration.hasStructure()) return emptyList()
        val missing = ArrayList<Accessory>()
        for (modifiable in configuration.allModifiables()) {
            for (location in modifiable.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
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
                if (configuration.shadeOnParentAndZone(modifiable.idAsParent(), zone.id()) != null) continue
                val instance = PartInstance.from(configuration, modifiable, zone)
                (defaultPart(configuration, creator, modifiable, zone, Modifiable.ModifiableType.SHADE, instance) as? Shade)
                    ?.let { missing.add(it) }
            }
        }
        return missing
    }

    private fun defaultPart(
        configuration: Configuration,
        creator: ConfigurationCreator,
        modifiable: Modifiable,
        target: BaseTarget,
        type: Modifiable.ModifiableType,
        instance: PartInstance,
    ) = target.configTarget?.takeIf { it.isNotEmpty() }?.let { configChoice ->
        val partToDisplay = PartToDisplay(type, null, configChoice, true, instance, modifiable)
        if (creator.isPartAvailable(configuration, partToDisplay)) creator.createPart(configuration, partToDisplay) else null
    }
}
