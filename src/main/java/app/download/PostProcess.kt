/*
 * Runs after the API stage as an extension on DownloadManager's companion. It marks the store's
 * state as post-processed and returns DownloadState.countStepsBefore with no stage given.
 */
package app.download

import app.cache.manager.CurrentStateHolder
import app.core.ComponentAccess

/**
 * The step after the API stage of a download: the cache records that its rows are processed, so
 * its state moves on from NEEDS_POST_PROCESS. Returns the progress reached, in steps.
 */
fun DownloadManager.Companion.runPostProcess(): Int {
    CurrentStateHolder.update(ComponentAccess.instance!!.store, isPostProcessFinished = true)
    return DownloadState.countStepsBefore(null)
}
