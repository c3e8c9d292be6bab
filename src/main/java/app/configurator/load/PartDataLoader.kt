/*
 * Turns download requests into storage entries, starts a byte count over them, and passes each
 * entry through ConfiguratorMapper and a CallbackSubmitter bound to the tracker before
 * AssetDownloader runs them. The tracker is handed to each entry as its EntryLoader.Callback, so
 * the reported total rises as files finish, in whatever order they finish.
 */
package app.configurator.load

import app.documents.cache.DocumentCache
import app.documents.cache.DownloadRequest
import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.atomic.AtomicLong

/**
 * Downloads the files the parts added in the configurator need (model files, textures) into the
 * document cache, on [EntryLoader]'s shared executor, telling a [ProgressTracker] as they come.
 */
object PartDataLoader {

    /**
     * Counts the bytes of the part files written out of those requested, and tells [listener].
     */
    class ProgressTracker(private val listener: AssetDownloader.ProgressTracker.Callback) : EntryLoader.Callback {
        /**
         * Atomic so that concurrent onLoaded calls each add their size without losing one, and
         * each report carries its own running total.
         */
        private val done = AtomicLong()

        @Volatile
        private var max = 0L

        /** Starts a new count of [total] bytes; the listener hears 0 of [total] at once. */
        fun start(total: Long) {
            done.set(0L)
            max = total
            listener.onProgress(0L, total)
        }

        override fun onLoaded(entry: StorageEntry) {
            // Example: entries of 300 and 700 bytes report 0/1000 at start, then 300/1000 or
            // 700/1000 depending on which finishes first, then 1000/1000.
            listener.onProgress(done.addAndGet(entry.size), max)
        }

        // A failed file fails the download (see download), so it counts for nothing here.
        override fun onFailed(entry: StorageEntry, error: Throwable) = Unit
    }

    /**
     * Completes once the files of [requests] are in the cache; the first file that cannot be
     * downloaded fails it. Requests whose document has no URL have nothing to fetch.
     */
    @JvmStatic
    fun download(requests: Collection<DownloadRequest>, tracker: ProgressTracker): Completable {
        val entries = requests.mapNotNull { request ->
            val url = request.document.url() ?: return@mapNotNull null
            // Requests with no URL or no cache path are dropped here, so they are neither
            // downloaded nor counted in the total.
            val file = DocumentCache.fileWithoutDownload(request.document) ?: return@mapNotNull null
            StorageEntry(request.dbId, url, file.absolutePath, request.size)
        }
        // The count starts when download is called, not when the Completable is subscribed, so the
        // listener hears 0 of the total even if the download never runs.
        tracker.start(entries.sumOf { it.size })
        val downloads = Flowable.fromIterable(entries).map(ConfiguratorMapper).map(CallbackSubmitter(tracker))
        return AssetDownloader.download(downloads, false)
    }
}
