/*
 * Streams every cached home page, in position order, to one subscriber through a cursor from
 * queryHomepages; use closes the cursor on every exit path.
 */
package app.database.tables

import com.talrerel.quadenix.core.model.objects.server.HomePage
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * A one time subscription to the home pages in database, as [TrendSubscription] is to trends.
 * @param homepageTable database table for home pages handling.
 */
class HomepageSubscription(private val homepageTable: HomepageTable) : FlowableOnSubscribe<HomePage> {

    override fun subscribe(subscriber: FlowableEmitter<HomePage>) {
        homepageTable.queryHomepages(null).use { cursor ->
            try {
                // Cancellation is checked before each row, so reading stops as soon as the
                // subscriber leaves, and completion is sent only while still subscribed.
                while (!subscriber.isCancelled && cursor.moveToNext()) {
                    subscriber.onNext(homepageTable.readHomepage(cursor))
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (exception: Exception) {
                // A failure while reading goes downstream through onError instead of being thrown.
                subscriber.onError(exception)
            }
        }
    }
}
