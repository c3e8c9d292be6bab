/*
 * Turns a list of section results into a ChooserResult. For each section it normalizes the
 * categories and adds a ChooserGroup that pairs the query, the section entry and its first
 * category. It then reapplies the default shade category to the groups built so far and collects
 * the entry's instances. The combiner turns the collected instances into the result's search
 * items.
 */
package app.chooser.controller

import app.chooser.controller.ChooserController.SectionResult
import app.chooser.controller.PartChooser.ChooserConfiguration as ChooserQuery
import app.chooser.controller.PartChooser.ChooserResult
import app.chooser.controller.PartChooser.ChooserGroup as ChooserSection
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import io.reactivex.rxjava3.functions.Function

class SearchResultMapper<T : Any, R : Any>(
    val searchSource: ChooserController,
    val shadeOutput: ChooserQuery,
    val combiner: (List<PartInstance>) -> List<SearchItem>
) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: T): R {
        val results = t as List<SectionResult>

        val shadeSectionGroups = mutableListOf<ChooserSection>()
        val tempItems = mutableListOf<PartInstance>()
        // Build sections and flattened items
        for (sectionResult in results) {
            searchSource.normalizeCategories(sectionResult.categories, true)
            // Only the first category is used. A section whose category list is empty after
            // normalizing gets no group but still contributes its instances.
            val shadeSectionMatcher =
                sectionResult.categories.firstOrNull()
            shadeSectionMatcher?.let {
                shadeSectionGroups.add(
                    ChooserSection(
                        shadeOutput,
                        sectionResult.section,
                        it
                    )
                )
            }
            // This runs inside the loop, so it is called once per section on the growing group
            // list. For example, three sections give three calls.
            searchSource.applyDefaultShadeCategory(
                shadeOutput, shadeSectionGroups
            )
            // A null section adds no instances, and null entries in instances are dropped.
            sectionResult.section?.let {
                tempItems.addAll(it.instances.filterNotNull())
            }
        }
        return ChooserResult(shadeSectionGroups, combiner(tempItems).toMutableList()) as R
    }
}
