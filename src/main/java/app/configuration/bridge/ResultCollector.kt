/*
 * Drains a DbCursor in batches. Rows are extracted and nulls dropped, then each full batch goes to
 * the subscriber, filtered, or into the returned list when no subscriber is set. collect then
 * clears the cursor, extractor, subscriber and onBatch, so they must be set again for each run.
 */
package app.configuration.bridge

import app.data.db.DbCursor
import io.reactivex.rxjava3.core.FlowableEmitter

class ResultCollector<T : Any>(private val batchSize: Int) {
    var onBatch: ((MutableList<T>) -> Unit)? = null
    private var cursor: DbCursor? = null

    var subscriber: FlowableEmitter<in T>? = null
    var filter: ((T) -> Boolean)? = null
    var extractor: ((DbCursor) -> T?)? = null
    var fallbackExtractor: ((DbCursor) -> T?)? = null

    fun withCursor(result: DbCursor): ResultCollector<T> = apply {
        this.cursor = result
    }

    fun withExtractor(extractor: (DbCursor) -> T?): ResultCollector<T> = apply {
        this.extractor = extractor
    }

    fun collect(): List<T> {
        val result = mutableListOf<T>()
        var buffer = mutableListOf<T>()
        while (subscriber?.isCancelled != true && cursor!!.moveToNext()) {
            // The full-buffer check runs before adding, so with batchSize 2 and five rows the
            // batches are 2, 2, then 1.
            if (buffer.size >= batchSize) {
                flushBatch(buffer, result)
            }
            val extracted = (extractor ?: fallbackExtractor!!).invoke(cursor!!)
            if (extracted != null) {
                buffer.add(extracted)
            }
        }
        flushBatch(buffer, result)

        onBatch = null
        cursor = null
        extractor = null
        subscriber = null
        return result
    }

    // Hands the buffered batch to the subscriber, or to the result when there is none.
    private fun flushBatch(buffer: MutableList<T>, result: MutableList<T>) {
        // onBatch receives the live buffer, which is cleared right after, so a callback must copy
        // it to keep the items.
        onBatch?.invoke(buffer)
        subscriber?.run {
            for (item in buffer) {
                if (isCancelled) break
                if (filter?.invoke(item) == false) continue
                onNext(item)
            }
        } ?: result.addAll(buffer)
        buffer.clear()
    }
}
