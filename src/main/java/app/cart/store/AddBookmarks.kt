/*
 * Inserts one bookmarks row per furniture id, as a single batch inside a transaction, and fails
 * the whole action when the database reports any negative row result.
 */
package app.cart.store

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import io.reactivex.rxjava3.functions.Action

internal class AddBookmarks(
    private val table: BookmarksTable,
    private val furnitureIds: List<Number>
) : Action {
    override fun run() {
        table.runInTransaction {
            val results: List<Number> =
                table.database.insertRows(
                    mutableListOf<TableBatch>().apply {
                        add(
                            TableBatch(
                                "bookmarks",
                                furnitureIds.map {
                                    ContentValueMaps().apply {
                                        putLong("furniture_id", it.toLong())
                                    }
                                }
                            )
                        )
                    }
                )
            // Each inserted row yields one result, and a negative one counts as failure. So ids
            // [3, 7] with results [4, -1] throw, and the message lists both ids.
            if (results.any { it.toLong() < 0 }) {
                throw java.lang.RuntimeException("Cannot add to bookmarks : $furnitureIds")
            }
        }
    }
}
