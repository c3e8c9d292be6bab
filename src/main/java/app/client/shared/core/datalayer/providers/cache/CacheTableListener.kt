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
    fun queryDocuments(fileTypes: Set<String>, photoFileableTypes: Set<String>, fileableIds: Set<Long>, fileableType: String?, downloaded: Boolean?, internalIds: Set<Long>?, ids: Set<Long>?): DbCursor
    fun deleteOrphanedDocuments()
    fun queryDownloadable(fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>, excludeIgnored: Boolean): DbCursor
}
