/*
 * Forwards any error from the delayed stop to the service's callback error notifier, passing true.
 */
package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.functions.Consumer

class DownloadErrorHandler(val job: DownloadJob) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        job.service.notifyCallbackError(t, true)
    }
}
