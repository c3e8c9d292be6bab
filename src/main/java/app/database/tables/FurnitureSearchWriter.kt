/*
 * Works as a plain function that inserts the given rows as one furnitures_search batch through its
 * owner's content store.
 */
package app.database.tables

import app.database.query.ContentValueMaps
import app.database.query.TableBatch

class FurnitureSearchWriter(
    private val owner: CacheLoader,
    private val data: List<ContentValueMaps>
) : () -> Unit {

    override fun invoke() {
        owner.contentStore.insertRows(
            mutableListOf(
                TableBatch("furnitures_search", data)
            )
        )
    }
}
