/*
 * Turns each list of row batches into a Completable that runs the upserts through InsertRowsCheck
 * only when it is subscribed.
 */
package app.cache.manager

import app.database.query.TableBatch
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

internal class InsertRowsMapper(
    val database: CacheManager,
    val store: CacheStore
) : Function<List<TableBatch>, Completable> {
    override fun apply(t: List<TableBatch>): Completable = Completable.fromRunnable(
        InsertRowsCheck(this, t)
    )
}
