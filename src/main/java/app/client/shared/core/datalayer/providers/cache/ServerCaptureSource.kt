/*
 * Declares the read of server captures by an optional id and optional category ids, in a given
 * SortingOrder.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder

/**
 * Queries on the cached server captures.
 */
interface ServerCaptureSource {
    fun selectCaptures(id: Long?, categoriesIds: Set<Long>?, sortingOrder: SortingOrder): DbCursor
}
