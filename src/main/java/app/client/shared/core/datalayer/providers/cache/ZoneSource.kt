package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder

/**
 * Queries on the cached zones, the parts of a model that a shade can cover.
 */
interface ZoneSource {
    /**
     * The zones of the dressings [dressingIds] found in the models of the fileables
     * [fileableIds] of [fileableType], with their dressing settings, then the dressing id and the
     * fileable id.
     */
    fun zonesFor(
        fileableType: String,
        fileableIds: Collection<Long>,
        dressingIds: Collection<Long>,
        sorting: SortingOrder
    ): DbCursor

    /**
     * One row per dressing of [dressingIds] and zone: dressing id, zone id and its shade count.
     */
    fun byIds(dressingIds: Collection<Long>): DbCursor
}
