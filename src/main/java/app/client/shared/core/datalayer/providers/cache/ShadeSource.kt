package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * The cached shades.
 */
interface ShadeSource {
    /**
     * The shades linked to zone [zoneId] of dressing [dressingId] (dressing_shade_links), narrowed
     * to [id], [reference] and [configChoice] when given and to the tags and text of [search];
     * columns in shades table order: _id, catalog_id, reference, name, color, position, price,
     * family, categories, config_choice, opacity_style, rotation_style.
     */
    fun selectShades(
        id: Long?,
        reference: String?,
        configChoice: String?,
        dressingId: Long,
        zoneId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        sorting: SortingOrder,
    ): DbCursor

    /**
     * One row with one boolean column: whether a shade named by [id], [reference] or
     * [configChoice] is linked to the dressing and zone of [instance]'s compatibility (the shade
     * counterpart of [AccessorySource.getAssemblyLinksOrSubAssemblyLinks]).
     */
    fun queryAvailability(id: Long?, reference: String?, configChoice: String?, instance: PartInstance): DbCursor
}
