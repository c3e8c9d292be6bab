/*
 * Callback fed each progress step of a file download.
 */
package app.lib.core.shared.logic.download

/**
 * Told the progress of the file download: bytes downloaded, bytes in all, and the progress value
 * out of 1000.
 */
interface DownloadProgressListener {
    fun onProgress(downloaded: Long, total: Long, progress: Int)
}
