/*
 * When subscribed, queries the items table with the columns and selection that owner derives from
 * filter. Each row is read by owner.readItem and turned into a DocumentCache download request. The
 * loop stops when the subscriber cancels, completes only if it was not cancelled, and reports any
 * exception from reading as onError, with use closing the cursor.
 */
package app.catalog.tasks

import app.configuration.bridge.LoadDepth
import app.documents.cache.DocumentCache
import app.documents.cache.DownloadRequest
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class ItemOnSubscribe<T>(
        private val owner: ItemRepository,
        private val filter: LoadDepth
) : FlowableOnSubscribe<DownloadRequest> {
    override fun subscribe(it: FlowableEmitter<DownloadRequest>) {
        owner.entity
                .databaseHolder
                .database()
                .items()
                .query(
                        cols = owner.columns(filter),
                        selection = owner.selection(filter),
                        forceModelTable = false
                ).use { items ->
                    try {
                        while (!it.isCancelled && items.moveToNext()) {
                            val request = DocumentCache.requestFor(owner.readItem(items))
                            it.onNext(request)
                        }
                        if (!it.isCancelled) {
                            it.onComplete()
                        }
                    } catch (e: Exception) {
                        it.onError(e)
                    }
                }
    }
}
