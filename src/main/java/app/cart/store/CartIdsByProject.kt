/*
 * Queries the _id of every cart row whose linked_project equals the given project id, then emits
 * them as one list followed by completion.
 */
package app.cart.store

import app.database.query.QueryBuilder
import app.database.query.TypedCursor
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Fetch and emit the ids of the cart entries linked to the given project.
 */
internal class CartIdsByProject<T>(
    private val cartTable: CartTable,
    private val projectId: Long?
) : FlowableOnSubscribe<List<Long>> {
    override fun subscribe(emitter: FlowableEmitter<List<Long>>) {
        val cursor: TypedCursor =
            cartTable.database.queryRows(QueryBuilder(50).apply {
                    selectColumns("cart", true, "_id")
                    fromTables("cart")
                    whereEquals("cart", "linked_project", projectId)
                }.toString(), TypedCursor.ColumnType.LONG
            )
        cursor.use {
            try {
                val linkedCartItems: MutableList<Long> = java.util.ArrayList<Long>()
                // All rows are read before the cancellation check. A subscriber therefore receives
                // either nothing or the full list, which is empty when no row matches.
                while (cursor.moveToNext()) {
                    linkedCartItems.add(cursor.getLongOrZero(0))
                }
                if (!emitter.isCancelled) {
                    emitter.onNext(linkedCartItems)
                    emitter.onComplete()
                }
            } catch (exception: kotlin.Exception) {
                // Failures while reading are delivered as onError, and the cursor is closed by use
                // either way.
                emitter.onError(exception)
            }
        }
    }
}
