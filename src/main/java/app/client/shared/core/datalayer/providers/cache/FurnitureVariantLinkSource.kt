/*
 * Declares the read of variant links for a set of furniture ids.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached furniture variant links.
 */
interface FurnitureVariantLinkSource {
    fun getByFurnitureIds(furnitureIds: Collection<Long>): DbCursor
}
