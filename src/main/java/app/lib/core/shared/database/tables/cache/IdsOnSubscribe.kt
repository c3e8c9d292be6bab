/*
 * Reads the ids at subscription time, on the subscribing thread, and emits them as the Single's
 * only value; an exception becomes the Single's error.
 */
package app.lib.core.shared.database.tables.cache

import app.cache.manager.CacheManager
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * Emits the ids of the rows held in a cache table.
 */
class IdsOnSubscribe(private val cache: CacheManager, private val tableName: String) : SingleOnSubscribe<List<Long>> {
    override fun subscribe(emitter: SingleEmitter<List<Long>>) {
        emitter.onSuccess(cache.getIdsFromTable(tableName))
    }
}
