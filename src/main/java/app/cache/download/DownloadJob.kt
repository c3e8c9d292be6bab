/*
 * Runs the delay task on the computation scheduler, then on the main thread either tells the
 * callback the service stopped or reports the error.
 */
package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadJob(val service: CacheService, val startTime: Long) : () -> Any {

    /**
     * Returns the subscription's Disposable, typed as Any.
     */
    override fun invoke(): Any = Completable
        .fromRunnable(DownloadDelayTask(this))
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ServiceStopAction(this), DownloadErrorHandler(this))
}
