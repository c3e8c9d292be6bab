package app.cache.download

import app.errors.ErrorHandler
import com.talrerel.quadenix.android.services.CacheService
import p1.b.a.e.f

class ErrorDisplayConsumer(val parent: ScreenshotIndexCapture) : f<Throwable> {

    override fun accept(t: Throwable) {
        // Handled with false and -1; silenced errors never reach the service.
        val action = ErrorHandler.handle(t, false, -1)
        if (action.first != ErrorHandler.Action.SILENCE) {
            CacheService.handleError(parent.outer, action.second)
        }
    }
}
