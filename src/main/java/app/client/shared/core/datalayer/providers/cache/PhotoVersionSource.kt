/*
 * Declares a bulk write of photo versions, with each Item keyed by a Long in the map, and a select
 * cursor over the stored versions.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * The cached versions of photo or video documents.
 */
interface PhotoVersionSource {
    fun insertVersions(map: Map<Long, PhotoVersionSource.Item>)
    fun getSelectQuery(): DbCursor

    /**
     * Where a version's file lives, written onto its document row.
     */
    class Item(
        val url: String?,
        val directory: String?,
        val size: Long
    )
}
