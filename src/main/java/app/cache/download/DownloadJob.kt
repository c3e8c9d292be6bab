package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import p1.b.a.b.e

class DownloadJob(val service: CacheService, val startTime: Long) : () -> Any {

    /**
     * Runs the delay task with the stop action on completion and the error handler on failure.
     */
    override fun invoke(): Any = e
        .h(DownloadDelayTask(this))
        .m(p1.b.a.j.a.a)
        .i(p1.b.a.a.a.a.b())
        .k(ServiceStopAction(this), DownloadErrorHandler(this))
}
