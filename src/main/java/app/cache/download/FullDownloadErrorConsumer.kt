/*
 * Same as ErrorDisplayConsumer but calls ErrorHandler with true: errors not silenced become a
 * download failure on the outer object.
 */
package app.cache.download

import app.errors.ErrorHandler
import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.functions.Consumer

class FullDownloadErrorConsumer(val parent: FullDownloadState) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        val action = ErrorHandler.handle(t, true, -1)
        if (action.first != ErrorHandler.Action.SILENCE) {
            parent.outer.onDownloadFailure(action.second)
        }
    }
}
