/*
 * Download progress callback that ignores every progress report it receives.
 */
package app.configurator.model

import app.configurator.load.AssetDownloader

class NoOpProgressListener : AssetDownloader.ProgressTracker.Callback {
    override fun onProgress(progress: Long, max: Long) {
        // NO OP
    }
}
