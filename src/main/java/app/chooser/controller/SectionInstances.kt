/*
 * Collects the distinct instances that a section's part items were placed as.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance

/**
 * The part instances of a shade section: the chooser entry's own, looked up by section id in the
 * instances each item's part was placed as.
 */
object SectionInstances : (Pair<Long, List<*>>) -> List<PartInstance> {
    /**
     * Only PART_ITEM chooser items count; other elements, and items whose part or relationship is
     * null, are skipped, and the section id is not read. For example, items [P1 as I1, a shade, P2
     * as I1] give [I1].
     */
    override fun invoke(section: Pair<Long, List<*>>): List<PartInstance> =
        section.second.mapNotNull {
            (it as? com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem)
                ?.takeIf { item -> item.type() == com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType.PART_ITEM }
                ?.part()?.relationship()
        }.distinct()
}
