package app.lib.core.shared.logic.download

import app.configurator.load.EntryLoader
import app.core.ComponentAccess
import app.download.DownloadState
import com.talrerel.quadenix.core.storage.StorageEntry

/**
 * Follows the file downloads of the download service: each file written is marked downloaded in
 * the documents cache and counted in the progress that [listener] is told.
 */
class ServiceDownloadListener(private val listener: DownloadProgressListener) : EntryLoader.Callback {

    override fun onLoaded(entry: StorageEntry) {
        ComponentAccess.instance!!.store.documents().markDownloaded(entry.documentId)
        // Files finish on several threads; the shared progress is updated one file at a time.
        val progress = synchronized(DownloadState) {
            DownloadState.downloadedSize += entry.size
            DownloadState.updateProgress()
            DownloadState.getCurrentProgress(true)
        }
        listener.onProgress(DownloadState.downloadedSize, DownloadState.totalSize, progress)
    }

    /** The failure reaches the download through the task's future; nothing is counted. */
    override fun onFailed(entry: StorageEntry, error: Throwable) {
    }
}
