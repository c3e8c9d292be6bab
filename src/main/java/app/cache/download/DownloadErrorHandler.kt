package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import p1.b.a.e.f

class DownloadErrorHandler(val job: DownloadJob) : f<Throwable> {

    /**
     * Every failure of the job is passed on with the flag set to true.
     */
    override fun accept(t: Throwable) {
        CacheService.reportError(job.service, t, true)
    }
}
