/*
 * Access to the cached documents: status writes by id (ignored, downloaded), cursors for pending
 * download size, duplicates, downloadable and filtered documents, and removal of orphans.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor

/**
 * Queries on the cached documents.
 */
interface CacheTableListener {
    fun markIgnored(id: Long)
    fun markDownloaded(id: Long)
    fun getPendingDownloadSize(fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>): DbCursor
    fun getDuplicateFileables(): DbCursor
    /**
     * Every filter has a default, so callers name only the ones they need; the defaults are empty
     * sets for the first three and null for the rest.
     */
    fun queryDocuments(
        fileTypes: Set<String> = emptySet(),
        photoFileableTypes: Set<String> = emptySet(),
        fileableIds: Set<Long> = emptySet(),
        fileableType: String? = null,
        downloaded: Boolean? = null,
        internalIds: Set<Long>? = null,
        ids: Set<Long>? = null
    ): DbCursor
    fun deleteOrphanedDocuments()
    fun queryDownloadable(fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>, excludeIgnored: Boolean): DbCursor
}
