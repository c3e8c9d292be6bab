/*
 * Counts each file the download service finishes. onLoaded marks that file's document, and every
 * document that shares its local path, as downloaded. It then adds their sizes to the shared
 * DownloadState under that object's lock and passes the totals on to the listener. The sharing
 * documents come from ListTransformers, which sets them aside when the list is deduplicated.
 */
package app.lib.core.shared.logic.download

import app.configurator.load.EntryLoader
import app.core.ComponentAccess
import app.download.DownloadState
import app.lib.core.shared.logic.tasks.ListTransformers
import com.talrerel.quadenix.core.storage.StorageEntry

/**
 * Follows the file downloads of the download service: each file written is marked downloaded in
 * the documents cache, with the documents that share it, and counted in the progress that
 * [listener] is told.
 */
class ServiceDownloadListener(private val listener: DownloadProgressListener) : EntryLoader.Callback {

    /**
     * Called once per file written. entriesSharing removes the path's group as it returns it, so a
     * second call for the same path marks only the entry itself.
     */
    override fun onLoaded(entry: StorageEntry) {
        // The documents that share this file are downloaded with it.
        val written = listOf(entry) + ListTransformers.entriesSharing(entry.path)
        // ComponentAccess.instance must be set by the time a file completes; the !! throws
        // otherwise.
        written.forEach { ComponentAccess.instance!!.store.documents().markDownloaded(it.documentId) }
        // Files finish on several threads; the shared progress is updated one file at a time.
        val progress = synchronized(DownloadState) {
            // Every sharing document's size is counted, so two documents sharing one 5 MB file add
            // 10 MB.
            DownloadState.downloadedSize += written.sumOf { it.size }
            DownloadState.updateProgress()
            DownloadState.getCurrentProgress(true)
        }
        // The listener is called outside the lock, on whichever thread finished the file; progress
        // is the value taken while the lock was held.
        listener.onProgress(DownloadState.downloadedSize, DownloadState.totalSize, progress)
    }

    /** The failure reaches the download through the task's future; nothing is counted. */
    override fun onFailed(entry: StorageEntry, error: Throwable) {
    }
}
