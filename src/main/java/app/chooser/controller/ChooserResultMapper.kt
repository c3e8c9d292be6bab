/*
 * Turns search output into chooser groups. Each element is cast to a (section id, items) pair and
 * matched to an entry of the chooser configuration. The entry receives the element's part
 * instances and a category tree built from its items. Shade ids met while building the trees are
 * collected. After the groups are sorted and their default shade category is applied, those ids
 * are used to load the tag search items for the selection's configuration through the host.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserCategory
import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserGroup
import app.chooser.controller.PartChooser.ChooserResult
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.functions.Function

/**
 * Builds the chooser result from the (section id, items) pairs of a search: one group per section
 * of [chooserConfiguration], its items sorted into their shade categories, and the tag search
 * items of the shades found.
 */
class ChooserResultMapper<T : Any>(
    val owner: ChooserController,
    val chooserConfiguration: ChooserConfiguration,
    val partInstances: (T) -> List<PartInstance>,
) : Function<List<T>, ChooserResult> {
    override fun apply(sections: List<T>): ChooserResult {
        val groups = mutableListOf<ChooserGroup>()
        val shadeIds = mutableSetOf<Long>()
        for (section in sections) {
            // The cast checks only that the element is a Pair; the types inside it are not checked
            // here, and a non-Pair element throws a ClassCastException.
            @Suppress("UNCHECKED_CAST")
            val pair = section as Pair<Long, List<PartChooserItem>>
            val (sectionId, items) = pair
            // Sections the chooser does not show are dropped.
            val entry = chooserConfiguration.items.firstOrNull { it.itemId == sectionId } ?: continue
            // Instances are added to the configuration's own entry, and ones already present are
            // skipped, so repeated results never duplicate an instance.
            partInstances(section).forEach { if (!entry.instances.contains(it)) entry.instances.add(it) }
            groups.add(ChooserGroup(chooserConfiguration, entry, rootCategory(items, shadeIds)))
        }
        groups.sort()
        owner.applyDefaultShadeCategory(chooserConfiguration, groups)
        // With no host attached, or no configuration matching the selection's id, the result
        // carries an empty list of search items.
        val searchItems = owner.withHost { host ->
            host.projectState.currentState.findConfiguration(chooserConfiguration.selection.configurationId)
                ?.let { owner.loadSearchItems(it, chooserConfiguration.selection, shadeIds) }
        } ?: emptyList<SearchItem>()
        return ChooserResult(groups, searchItems.toMutableList())
    }

    /**
     * The category tree of [items]: shades go under each of their categories, everything else
     * (themes, shades without category) under a default category.
     */
    private fun rootCategory(items: List<PartChooserItem>, shadeIds: MutableSet<Long>): ChooserCategory {
        val index = mutableMapOf<Long, ChooserCategory>()
        val shadeIndex = mutableMapOf<Long, ChooserCategory>()
        val rootIndex = linkedMapOf<Long, ChooserCategory>()
        val uncategorized = ChooserCategory()
        for (item in items) {
            // Only part items whose part has the shade model type count as shades; themes and
            // other items go to the uncategorized node.
            val shade = if (item.type() == PartChooserItem.PartChooserItemType.PART_ITEM &&
                item.part().partType() == ModelType.shade) item.part() as Shade else null
            if (shade != null) shadeIds.add(shade.id())
            val categories = shade?.shadeCategories().orEmpty()
            if (categories.isEmpty()) {
                uncategorized.addItem(item)
            } else {
                // A shade with several categories is added to each one, so it can appear in
                // several branches. The three index maps are shared by all items, so a category
                // reached twice is built once.
                categories.forEach { owner.buildCategory(it, false, index, shadeIndex, rootIndex).addItem(item) }
            }
        }
        // With no categories at all, the uncategorized node is the root. Otherwise the
        // uncategorized node is appended after the sorted roots, and only when it holds items.
        if (rootIndex.isEmpty()) return uncategorized
        val roots = rootIndex.values.sorted().toMutableList()
        if (uncategorized.items.isNotEmpty()) roots.add(uncategorized)
        // Merging leaves a single root, skipping chains of single children.
        owner.normalizeCategories(roots, true)
        return roots.first()
    }
}
