/*
 * Creates and drops the bookmarks table, keyed by furniture id, and reads it back either as a
 * stream of all ids or as a single yes-or-no lookup. Both reads build their SQL text with
 * QueryBuilder and close their cursor through use once done.
 */
package app.cart.store

import app.database.query.QueryBuilder
import app.database.query.TypedCursor
import app.data.db.DataLayer.DataType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Database operator working on the bookmarks DB table.
 *
 * A bookmark is a furniture id.
 */
internal class BookmarksTable(store: StorageDatabase, dataType: DataType?) :
    Table(store, null) {
    override fun createTables() {
        database.execSQL(
            "CREATE TABLE bookmarks (" + "furniture_id INTEGER PRIMARY KEY" + " )"
        )
        database.execSQL(
            "CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)"
        )
    }

    override fun dropTables() {
        database.execSQL("DROP TABLE IF EXISTS " + "bookmarks")
    }

    /**
     * Get the ids of the Bookmarks.
     *
     * @return IDs of the furnitures saved in Bookmarks as a [Flowable].
     */
    fun bookmarkIds(): Flowable<Long> {
        // The query runs on the computation scheduler at the first subscription only. cache() then
        // replays the same ids to every later subscriber, so a fresh read needs a new call to
        // bookmarkIds().
        return Flowable.create(
            { emitter: FlowableEmitter<Long> ->
                val cursor: TypedCursor =
                    database.queryRows(
                        QueryBuilder(20).apply {
                            selectColumns("bookmarks", true, "furniture_id")
                            fromTables("bookmarks")
                        }.toString(), TypedCursor.ColumnType.LONG
                    )
                cursor.use {
                    try {
                        // Cancellation is checked before each row, so a cancelled subscriber stops
                        // the read early and gets no onComplete. Read errors go to onError, and
                        // the cursor is still closed.
                        while (!emitter.isCancelled && cursor.moveToNext()) {
                            emitter.onNext(cursor.getLongOrZero(0))
                        }
                        if (!emitter.isCancelled) {
                            emitter.onComplete()
                        }
                    } catch (exception: Exception) {
                        emitter.onError(exception)
                    }
                }
            }, BackpressureStrategy.BUFFER
        ).subscribeOn(
            Schedulers.computation()
        ).cache()
    }

    /**
     * Answer true if a furniture is bookmarked.
     */
    fun isBookmarked(furnitureId: Long): Boolean {
        // Runs synchronously on the calling thread.
        val cursor: TypedCursor =
            database.queryRows(
                QueryBuilder(20).apply {
                    selectColumns("bookmarks", false, "furniture_id")
                    fromTables("bookmarks")
                    whereEquals("bookmarks", "furniture_id", furnitureId)
                }.toString()
            )
        return cursor.use {
            // True exactly when the filtered query returns at least one row.
            cursor.moveToNext()
        }
    }
}
