/*
 * Counts how many shades pass a search for one shade's placement; it is a (DataLayer) -> Int, the
 * shape CountCache.count takes as its query. invoke first collects the matching shade ids. Only
 * when categories are kept does it then count the distinct shades linked to one of them.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade

/**
 * Counts the shades offered on the zone [shade] is placed on that pass [search]: its tags and text
 * in the shades query, its categories through the shade category links (no category keeps all).
 */
class ShadeCountQuery(
    private val shade: Shade,
    private val search: ShadeSearch.ShadeSearchOutput
) : (DataLayer) -> Int {

    override fun invoke(dataLayer: DataLayer): Int {
        val registry = dataLayer.provider.getSqlRegistry()
        // The compatibility's container and target ids narrow the shades query.
        val compatibility = shade.relationship().compatibility()
        val shadeIds = ArrayList<Long>()
        // The order does not matter for a count.
        registry.shades().selectShades(
            null, null, null, compatibility.containerId, compatibility.targetId, search, SortingOrder.UNKNOWN
        ).use { cursor ->
            while (cursor.moveToNext()) shadeIds.add(cursor.getLongOrZero(0))
        }
        val categoryIds = search.categoryIds(false)
        // Example: 12 shades and no kept category give 12; no shade gives 0 without the category
        // query.
        if (categoryIds.isEmpty() || shadeIds.isEmpty()) {
            return shadeIds.size
        }
        val counted = HashSet<Long>()
        // Rows are (shade_id, shade_category_id); a shade in several kept categories counts once.
        registry.shadeCategories().selectShadeCategoriesByShadeIds(shadeIds).use { cursor ->
            while (cursor.moveToNext()) {
                // Column 1 is the category id and column 0 the shade id.
                if (categoryIds.contains(cursor.getLongOrZero(1))) counted.add(cursor.getLongOrZero(0))
            }
        }
        return counted.size
    }
}
