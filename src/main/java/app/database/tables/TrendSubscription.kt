/*
 * Streams the stored trends to one subscriber by walking a cursor over the whole trends table and
 * building each trend with readTrend.
 */
package app.database.tables

import com.talrerel.quadenix.core.model.objects.server.Trend
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * A one time subscription to existing trends in database.
 * @param trendTable database table for trends handling.
 */
class TrendSubscription(private val trendTable: TrendTable) : FlowableOnSubscribe<Trend> {

    override fun subscribe(subscriber: FlowableEmitter<Trend>) {
        // Passing null asks queryTrends for all rows. use closes the cursor whether the loop
        // finishes, is cancelled or throws.
        trendTable.queryTrends(null).use { cursor ->
            try {
                // Checking cancellation before each row stops reading as soon as the subscriber
                // goes away.
                while (!subscriber.isCancelled && cursor.moveToNext()) {
                    val trend = trendTable.readTrend(cursor)
                    // A trend for which readTrend gives null, meaning one without a photo, is
                    // skipped rather than emitted.
                    if (trend != null) {
                        subscriber.onNext(trend)
                    }
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (exception: Exception) {
                subscriber.onError(exception)
            }
        }
    }
}
