/*
 * Gives every theme section the same instances, namely all of the configuration's shade keys.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * The part instances a theme section covers: the placements of every shade of the configuration,
 * since a theme dresses them all.
 */
class ThemePartInstances(val owner: ChooserController, val configuration: Configuration) :
    (Pair<Long, List<*>>) -> List<PartInstance> {
    /**
     * Neither the section id nor its items are read, and the order is that of the shades map's
     * keys.
     */
    override fun invoke(section: Pair<Long, List<*>>): List<PartInstance> = configuration.shades().keys.toList()
}
