/*
 * Declares the furniture reads and upkeep of the local cache. Reads come back as DbCursor rows,
 * not objects, so each caller maps the columns itself. queryFurnitures takes every filter at once,
 * most of them nullable, with the room rule from FurnitureLoader and a SortingOrder. The upkeep
 * calls rebuild the search index and delete unused rows, and the delete is scoped by a flag.
 */
package app.client.shared.core.datalayer.providers.cache

import app.catalog.tasks.FurnitureLoader
import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/**
 * Queries on the cached furnitures.
 */
interface FurnitureRepository {
    fun rebuildSearchIndex()

    /**
     * Furnitures of a dressing checked against their ecolix matching, with the dressing's default
     * theme when [currentTheme].
     */
    fun queryForDressing(currentTheme: Boolean): DbCursor

    /**
     * Furniture rows, narrowed by whichever filter is given, in [sorting] order.
     */
    fun queryFurnitures(
        ids: List<Long>?,
        furnitureRefs: List<String>?,
        categoryIds: Iterable<Long>?,
        collectionId: Long?,
        querySearch: FurnitureSearch?,
        information: ParametricInformation?,
        includeRooms: FurnitureLoader.RoomRule,
        sorting: SortingOrder,
    ): DbCursor

    fun queryRangeFacets(): DbCursor

    /**
     * Furnitures without a structure, with their catalog.
     */
    fun queryByCatalog(): DbCursor

    /**
     * Furnitures without a usable theme.
     */
    fun queryWithThemes(): DbCursor

    fun deleteUnused(useAll: Boolean)
}
