/*
 * Passes a download error to ErrorHandler with false and -1, and reports it as a download failure
 * unless the handler chose to silence it.
 */
package app.cache.download

import app.errors.ErrorHandler
import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer(val parent: ScreenshotIndexCapture) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        val action = ErrorHandler.handle(t, false, -1)
        if (action.first != ErrorHandler.Action.SILENCE) {
            parent.outer.onDownloadFailure(action.second)
        }
    }
}
