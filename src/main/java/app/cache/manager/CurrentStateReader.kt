/*
 * Reads the four status columns of cache_state row 1 into a new CurrentDBState, then stores it as
 * CurrentStateHolder's cached state before returning it.
 */
package app.cache.manager

import app.core.LockedDatabase
import app.database.query.QueryBuilder
import app.database.query.TypedCursor.ColumnType
import com.talrerel.quadenix.core.model.objects.server.CurrentDBState

internal class CurrentStateReader(
    val database: LockedDatabase
) : () -> CurrentDBState {
    override fun invoke(): CurrentDBState {
        val sql = QueryBuilder(30).apply {
            selectColumns("cache_state", false,
                    "is_api_download_finished",
                    "is_post_process_finished",
                    "last_json_size",
                    "last_estimated_document_size")
            fromTables("cache_state")
            whereEquals("cache_state", "_id", 1L)
        }
        // Column types are passed in the same order as the selected columns, so indices 0 to 3
        // below line up with them.
        database.getDatabase().queryRows(
                sql.toString(),
                ColumnType.BOOLEAN,
                ColumnType.BOOLEAN,
                ColumnType.LONG,
                ColumnType.LONG
        ).use {
            return CurrentDBState().apply {
                // If row 1 is missing, the object keeps CurrentDBState's defaults, and that
                // default object is still cached.
                if (it.moveToNext()) {
                    isApiDownloadFinished = it.getBoolean(0)
                    isPostProcessFinished = it.getBoolean(1)
                    lastJsonSize = it.getLongOrZero(2)
                    lastEstimatedDocumentSize = it.getLongOrZero(3)
                }
                // Because the object is cached here, any direct call to the reader, not only
                // CurrentStateHolder.get, replaces the shared state.
                CurrentStateHolder.currentState = this
            }
        }
    }
}
