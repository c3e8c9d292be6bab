/*
 * Tracks download futures in shared synchronized collections. download registers each future as
 * the Flowable emits it, waits for the futures one after another, and drops each when done.
 * cancelAll cancels and clears whatever is still registered, and the failed-id set is filled by
 * EntryLoader.Task.
 */
package app.configurator.load

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Waits for the file downloads submitted to `EntryLoader.executor`, and can cancel those pending.
 */
class AssetDownloader {

    /**
     * Holds only the Callback type for progress reports.
     */
    class ProgressTracker {
        /** Told the bytes done out of the bytes in all. */
        interface Callback {
            fun onProgress(progress: Long, max: Long)
        }
    }

    companion object {
        /**
         * The documents whose download was tried and failed, by id, since last cleared: the home
         * screen's bug report (`BugReportHelper.sendErrorReport`) reports them.
         */
        val downloadedIds: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        /** The downloads submitted and not finished yet. */
        val pendingDownloads: MutableList<Future<*>> = Collections.synchronizedList(ArrayList())

        /**
         * Completes once every download of [downloads] has finished; with [ignoreErrors], a failed
         * file does not fail the whole.
         */
        @JvmStatic
        fun download(downloads: Flowable<Future<*>>, ignoreErrors: Boolean): Completable =
            downloads.doOnNext { pendingDownloads.add(it) }
                .concatMapCompletable { future ->
                    Completable.fromAction {
                        try {
                            // Blocks the subscribing thread until this file is done;
                            // concatMapCompletable waits for it before the next future.
                            future.get()
                        } catch (e: ExecutionException) {
                            // Rethrows the task's own exception when it has one, so the
                            // Completable fails with the loader's error. A cancelled future throws
                            // CancellationException instead, which is not caught here and fails
                            // the Completable even with ignoreErrors.
                            if (!ignoreErrors) throw e.cause ?: e
                        } finally {
                            // Removed whatever the outcome, so cancelAll only reaches futures
                            // still being waited on or not yet reached.
                            pendingDownloads.remove(future)
                        }
                    }
                }

        @JvmStatic
        fun cancelAll() {
            // Iterating a synchronized list needs its lock. Holding it also keeps download from
            // adding or removing between the cancels and the clear.
            synchronized(pendingDownloads) {
                pendingDownloads.forEach { it.cancel(true) }
                pendingDownloads.clear()
            }
        }
    }
}
