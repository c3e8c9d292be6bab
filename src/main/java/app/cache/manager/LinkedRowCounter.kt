/*
 * For every removed id and every linked table of the store, deletes the rows whose linked column
 * equals that id and emits each delete count as an item.
 */
package app.cache.manager

import app.database.query.QueryBuilder
import com.talrerel.quadenix.core.model.objects.server.Removable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class LinkedRowCounter<T : Any>(
    val database: CacheManager,
    val removable: Removable,
    val store: CacheStore
) : FlowableOnSubscribe<T> {
    override fun subscribe(e: FlowableEmitter<T>) {
        for (id in removable.ids) {
            // Cancellation is checked before each delete, so stopping leaves the later ids and
            // tables untouched.
            if (e.isCancelled) return
            for (linkedTable in store.linkedTables) {
                if (e.isCancelled) return
                val table = linkedTable.first
                val column = linkedTable.second
                @Suppress("UNCHECKED_CAST")
                e.onNext(database.getDatabase().deleteRows(table, QueryBuilder.equalsLong(table, column, id!!)).toLong()
                        as T)
            }
        }
        if (!e.isCancelled) e.onComplete()
    }
}
