/*
 * Declares the read of video links for a set of furniture ids, as a cursor.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached links between furnitures and videos.
 */
interface FurnitureVideoLinkSource {
    fun getByFurnitureIds(furnitureIds: Collection<Long>): DbCursor
}
