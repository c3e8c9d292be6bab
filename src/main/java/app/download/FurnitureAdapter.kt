/*
 * Holds the Rx Action run once the last endpoint is synced: it marks the store's current state as
 * API-downloaded but not yet post-processed, and runPostProcess later sets post-processed to true.
 */
package app.download

import app.cache.manager.CurrentStateHolder
import app.core.ComponentAccess
import io.reactivex.rxjava3.functions.Action

/**
 * What the download does once the last endpoint is synced.
 */
internal object FurnitureAdapter {

    /** Records that every endpoint is in the cache; its rows still wait for the post process. */
    val apiDownloadFinished = Action {
        CurrentStateHolder.update(ComponentAccess.instance!!.store, isApiDownloadFinished = true, isPostProcessFinished = false)
    }
}
