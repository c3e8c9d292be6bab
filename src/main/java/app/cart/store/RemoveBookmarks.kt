/*
 * Deletes the bookmark of each furniture id, with one delete per id, inside a single transaction.
 */
package app.cart.store

import app.database.query.QueryBuilder
import io.reactivex.rxjava3.functions.Action

internal class RemoveBookmarks(
    private val table: BookmarksTable,
    private val furnitureIds: List<Number>
) : Action {
    override fun run() {
        table.runInTransaction {
            for (furnitureId in furnitureIds) {
                val results: Int =
                    table.database.deleteRows(
                        "bookmarks",
                         QueryBuilder.equalsLong(
                             "bookmarks", "furniture_id", furnitureId.toLong()
                         )
                    )
                // Deleting zero rows, as for an id that was not bookmarked, is accepted. Only a
                // negative result throws, and the remaining ids are then not processed.
                if (0 > results) {
                    throw java.lang.RuntimeException("Cannot remove from bookmarks : $furnitureIds")
                }
            }
        }
    }
}
