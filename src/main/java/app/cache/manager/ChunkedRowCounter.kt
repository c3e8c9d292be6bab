/*
 * Deletes the rows of one table whose ids are in the given list, working chunk by chunk and
 * emitting the number of rows deleted for each chunk into a Flowable before completing. Any
 * exception is forwarded to the emitter as the stream's error.
 */
package app.cache.manager

import app.database.query.QueryBuilder
import app.text.util.CommonUtils
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class ChunkedRowCounter<T : Any>(
    val database: CacheManager,
    val ids: List<Long>,
    val tableName: String
) : FlowableOnSubscribe<T> {

    /**
     * Runs synchronously on subscription; each emitted count is cast to T, so subscribers only get
     * usable items when T is Long.
     */
    override fun subscribe(e: FlowableEmitter<T>) {
        try {
            // the ids are handled in chunks of 700
            CommonUtils.partition(ids, 700, ProjectCallback<List<Long>> { sublist ->
                val where = if (tableName == "documents") {
                    // Document rows are matched by `internal_id` and only for the TALREREL
                    // internal type. Other tables use `_id`.
                    QueryBuilder.joinAnd(
                            QueryBuilder.inClause(tableName, "internal_id", sublist),
                            QueryBuilder.equalsString(tableName,
                                    "internal_type",
                                    InternalType.TALREREL.value())
                    )
                } else {
                    // Example: for a table other than documents, a chunk of ids 4, 7 and 9 deletes
                    // the rows whose _id is 4, 7 or 9.
                    QueryBuilder.inClause(tableName, "_id", sublist)
                }
                @Suppress("UNCHECKED_CAST")
                e.onNext(database.getDatabase().deleteRows(tableName, where).toLong() as T)
            })
            // The chunk callback never checks cancellation, so every chunk is still deleted after
            // a cancel; only completion is suppressed.
            if (!e.isCancelled) e.onComplete()
        } catch (e1: Exception) {
            // Errors from building the where clause or from a delete both end up here.
            e.onError(e1)
        }

    }

}
