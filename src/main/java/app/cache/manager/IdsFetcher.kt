/*
 * Wraps CacheManager.getIdsFromTable for one table in a Single, emitting the result cast to T
 * unless the subscriber has already disposed, and sends any exception to onError.
 */
package app.cache.manager

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

internal class IdsFetcher<T : Any>(
    val store: CacheManager,
    val tableName: String
) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
        try {
            if (!emitter.isDisposed) {
                @Suppress("UNCHECKED_CAST")
                emitter.onSuccess(store.getIdsFromTable(tableName) as T)
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
