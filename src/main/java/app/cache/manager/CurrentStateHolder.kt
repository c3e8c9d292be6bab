/*
 * Keeps a process-wide cached copy of the single cache_state row, id 1, and writes partial changes
 * to both that copy and the table. get returns the cached object or, when it is null, reads it
 * through CurrentStateReader, which stores the result back into currentState. update writes only
 * the columns whose arguments are non-null, updating row 1 if it exists and upserting it
 * otherwise. Setting currentState to null, as UpgradeTablesAction does, forces the next get to
 * read the table again.
 */
package app.cache.manager

import app.core.LockedDatabase
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import com.talrerel.quadenix.core.model.objects.server.CurrentDBState

internal object CurrentStateHolder {
    /**
     * Null means nothing is loaded, and the next get reads from the database.
     */
    var currentState: CurrentDBState? = null

    /**
     * The cached state, read from `cache_state` on first use or after it was reset to null.
     */
    fun get(database: LockedDatabase): CurrentDBState = currentState ?: CurrentStateReader(database).invoke()

    fun update(
            database: LockedDatabase,
            isApiDownloadFinished: Boolean? = null,
            isPostProcessFinished: Boolean? = null,
            lastJsonSize: Long? = null,
            lastEstimatedDocumentSize: Long? = null
    ) {
        // This query only checks whether row 1 exists; the selected id itself is never read.
        val selectStatement = QueryBuilder(50).apply {
            selectColumns("cache_state", true, "_id")
            fromTables("cache_state")
            whereEquals("cache_state", "_id", 1L)
        }
        database.getDatabase().queryRows(selectStatement.toString()).use {
            val values = ContentValueMaps().apply {
                if (isApiDownloadFinished != null) {
                    // The in-memory copy changes only if it is already loaded; when it is null,
                    // the next get reads the new value from the table instead.
                    currentState?.apply { this.isApiDownloadFinished = isApiDownloadFinished }
                    putBoolean("is_api_download_finished", isApiDownloadFinished)
                }
                if (isPostProcessFinished != null) {
                    currentState?.apply { this.isPostProcessFinished = isPostProcessFinished }
                    putBoolean("is_post_process_finished", isPostProcessFinished)
                }
                if (lastJsonSize != null) {
                    currentState?.apply { this.lastJsonSize = lastJsonSize }
                    putLong("last_json_size", lastJsonSize)
                }
                if (lastEstimatedDocumentSize != null) {
                    currentState?.apply {
                        this.lastEstimatedDocumentSize = lastEstimatedDocumentSize
                    }
                    putLong("last_estimated_document_size", lastEstimatedDocumentSize)
                }
            }
            // Example: update(db, lastJsonSize = 500) with row 1 present sends an update that sets
            // only last_json_size to 500 and leaves the other columns as they were.
            if (it.moveToNext()) {
                database.getDatabase().updateRows(
                        listOf(TableBatch("cache_state", listOf(values))),
                        QueryBuilder.equalsLong("cache_state",
                                "_id",
                                1L))
            } else {
                // With no row 1 yet, the row is written through upsertRow with only the columns
                // that were given.
                database.getDatabase().upsertRow("cache_state", values)
            }
        }
    }
}
