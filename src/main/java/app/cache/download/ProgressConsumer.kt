/*
 * Logs the refreshed API name and forwards the progress value to the outer sync progress update
 * with false.
 */
package app.cache.download

import android.util.Log
import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.functions.Consumer

class ProgressConsumer(val parent: ScreenshotIndexCapture) : Consumer<Int> {

    override fun accept(progress: Int) {
        Log.d("CacheService", "Refreshed : ${parent.download.apiName}")
        parent.outer.updateSyncProgress(false, progress)
    }
}
