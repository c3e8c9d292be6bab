/*
 * Declares a read of collections by a set of ids and a delete of all collections.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached collections.
 */
interface CollectionSource {
    fun deleteCollections()
    fun selectCollectionsByIds(collectionIds: Collection<Long>): DbCursor
}
