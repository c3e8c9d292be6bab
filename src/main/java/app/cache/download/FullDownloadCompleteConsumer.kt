/*
 * Calls the outer onDownloadComplete only when the full-download chain emits true; false is
 * ignored.
 */
package app.cache.download

import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.functions.Consumer

class FullDownloadCompleteConsumer(val parent: FullDownloadState) : Consumer<Boolean> {

    override fun accept(result: Boolean) {
        if (result!!) {
            parent.outer.onDownloadComplete()
        }
    }
}
