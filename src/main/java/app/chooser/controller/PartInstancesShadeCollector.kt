/*
 * For each part instance, queries the shade ids in its section of the target configuration, using
 * an empty shade search, ids-only results and the catalog's shade sorting. The ids from all
 * instances are merged and handed to the controller's loadShades together with the selected
 * section, and that call's result is returned.
 */
package app.chooser.controller

import app.data.db.DataLayer
import app.data.query.ShadeQueries
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

class PartInstancesShadeCollector(
    val owner: ShadeSearchOwner,
    val target: Configuration,
) : (List<PartInstance>) -> Any? {
    override fun invoke(partInstances: List<PartInstance>): Any? {
        // flatMapTo collects into one set, so an id found for two instances appears only once. An
        // empty instance list still calls loadShades with an empty set.
        return partInstances
            .flatMapTo(mutableSetOf()) { instance ->
                val shadeIds = LinkedHashSet<Long>()
                // use closes the cursor after reading, including when reading throws.
                DataLayer.instance!!.repository().shadeQueries().fetchShadeIdsInSection(
                    target = target,
                    instance = instance,
                    shadeSearch = ShadeSearch.ShadeSearchOutput.empty(),
                    mode = ShadeQueries.ResultMode.IDS_ONLY,
                    sorting = target.requireCatalog().sorting().shades
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 is read as the id, matching the IDS_ONLY result mode.
                        shadeIds.add(cursor.getLong(0))
                    }
                }
                shadeIds
            }
            .let {
                owner.controller.loadShades(
                    target,
                    owner.selection.section,
                    it
                )
            }
    }
}
