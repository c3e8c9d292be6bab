/*
 * Picks the instances that a priced shade section applies to, preferring the configuration's shade
 * keys over the section's placed items.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * The part instances of a priced shade section: those of the chooser entry with the section's id
 * in [configuration]'s current shades, else the instances its items were placed as.
 */
class SectionPartInstances(val owner: ChooserController, val configuration: Configuration) :
    (Pair<Long, List<*>>) -> List<PartInstance> {
    override fun invoke(section: Pair<Long, List<*>>): List<PartInstance> {
        val placed = SectionInstances(section)
        // Keys whose compatibility target equals the section id win. When none match, as for
        // section 7 with no key targeting 7, the instances from SectionInstances are returned.
        return configuration.shades().keys.filter { it.compatibility().targetId == section.first }.ifEmpty { placed }
    }
}
