package app.cache.download

import app.errors.ErrorHandler
import com.talrerel.quadenix.android.services.CacheService
import p1.b.a.e.f

class FullDownloadErrorConsumer(val parent: FullDownloadState) : f<Throwable> {

    override fun accept(t: Throwable) {
        // Uses true as the second argument, unlike the per-endpoint error path.
        val action = ErrorHandler.handle(t, true, -1)
        if (action.first != ErrorHandler.Action.SILENCE) {
            CacheService.handleError(parent.outer, action.second)
        }
    }
}
