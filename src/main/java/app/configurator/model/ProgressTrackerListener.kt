/*
 * Stores the latest download counts reported for one part load and turns them into a completed
 * share on request. onProgress is the only writer and fraction the reader, which may run on
 * another thread.
 */
package app.configurator.model

import app.configurator.load.AssetDownloader

/**
 * Hears how far the file downloads of a part load ([action]) have gone. No view shows part
 * download progress (the main load's listener, NoOpProgressListener, ignores it too), so the
 * latest figures are only kept, for whoever asks through [fraction].
 */
internal class ProgressTrackerListener(val action: PartsLoadAction) : AssetDownloader.ProgressTracker.Callback {

    /**
     * Volatile so a reader on another thread sees the latest value the downloader wrote; max below
     * is marked the same way.
     */
    @Volatile
    private var progress = 0L

    @Volatile
    private var max = 0L

    /**
     * Each call overwrites both figures, so only the last report is kept.
     */
    override fun onProgress(progress: Long, max: Long) {
        this.progress = progress
        this.max = max
    }

    /** The share of the part files downloaded, 1 when there was nothing to download. */
    fun fraction(): Float = if (max <= 0L) 1f else progress.toFloat() / max
}
