/*
 * Counts the shades that match a shade category and its whole subtree, using the cached shade
 * category data, and stores that count on the category. DataLayer.instance must be set, or the !!
 * throws.
 */
package app.configurator.presenter

import app.catalog.tasks.ShadeCategoryData
import app.catalog.tasks.ShadeCountQuery
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

object ShadeCountUpdater : (ShadeCategory, Shade) -> Unit {
    override fun invoke(shadeCategory: ShadeCategory, shade: Shade) {
        val shadeCategoriesData = DataLayer.instance!!.get(DataLayer.DataType.SHADE_CATEGORIES) as ShadeCategoryData
        val data = ShadeSearch.ShadeSearchOutput.empty()
        data.setCategoryIds(shadeCategory.childrenWithAllChildren().map { it.id() })
        // The cache key pairs the shade's relationship with the category. The query carries the
        // shade together with the category ids of the subtree collected above.
        val count = shadeCategoriesData.cache.count(shade.relationship() to shadeCategory, ShadeCountQuery(shade, data))
        shadeCategory.setShadeCount(count)
    }
}
