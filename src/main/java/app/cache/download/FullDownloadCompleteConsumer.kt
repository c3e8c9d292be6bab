package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import p1.b.a.e.f

class FullDownloadCompleteConsumer(val parent: FullDownloadState) : f<Boolean?> {

    override fun accept(result: Boolean?) {
        // A null result throws here; false does not finish the download.
        if (result!!) {
            CacheService.finishDownload(parent.outer)
        }
    }
}
