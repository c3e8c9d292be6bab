/*
 * Wraps one storage entry's download in a Runnable for the shared four-thread pool. The task
 * reports through Callback and records failed document ids in AssetDownloader.downloadedIds; the
 * futures of submitted tasks are what AssetDownloader waits on.
 */
package app.configurator.load

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.storage.StorageEntry
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Downloads the file of one [StorageEntry] to its path, on the shared [executor].
 */
class EntryLoader(val entry: StorageEntry) {

    /** Told when a file is written, or could not be. */
    interface Callback {
        /**
         * Called on the download thread, once per task run: one of the two, or onFailed after
         * onLoaded throws.
         */
        fun onLoaded(entry: StorageEntry)
        fun onFailed(entry: StorageEntry, error: Throwable)
    }

    fun load() {
        // Runs on the calling thread; any exception goes up to Task.run.
        Model.files().download(entry.documentId, entry.url, entry.path)
    }

    /**
     * Loads the entry and tells [callback]; unless [async], a failure also fails the task's
     * future, so whoever waits on it sees the error.
     */
    class Task(private val loader: EntryLoader, private val callback: Callback, private val async: Boolean) : Runnable {
        override fun run() {
            try {
                loader.load()
                callback.onLoaded(loader.entry)
            } catch (e: Exception) {
                // Recorded before the callback, so the id is listed even if onFailed throws.
                AssetDownloader.downloadedIds.add(loader.entry.documentId.toString())
                callback.onFailed(loader.entry, e)
                // Rethrowing fails the executor's future with ExecutionException, which
                // AssetDownloader.download unwraps. With async the future completes normally, and
                // only the callback learns of the failure.
                if (!async) throw e
            }
        }
    }

    class Factory {
        /** A submission of loaders that all report to [callback]. */
        class Submission(val callback: Callback)
    }

    /**
     * The fixed pool queues further submissions without bound, and its daemon threads do not keep
     * the JVM alive.
     */
    companion object {
        /** A few files at a time, on daemon threads. */
        @JvmField
        val executor: ExecutorService = Executors.newFixedThreadPool(4) { r ->
            Thread(r, "file-download").apply { isDaemon = true }
        }
    }
}
