/*
 * Two checks on DownloadStateStore decide whether a screen's help shows; markShown records it
 * through another store's process call.
 */
package com.talrerel.quadenix.android.help

import android.content.Context
import app.download.DownloadStateStore

/**
 * Whether a screen's help overlay is still to show, over the help state the app keeps in its
 * preferences: the overlays are on and the screen has not been marked as seen.
 */
object HelpPreferences {

    /**
     * The && reads the screen's flag only when the store is active.
     */
    fun shouldShow(context: Context, screenId: String): Boolean =
        DownloadStateStore.isActive(context) && DownloadStateStore.isFlagSet(context, screenId)

    /** Marks the help of [screenId] as seen, so it does not show again. */
    fun markShown(context: Context, screenId: String) =
        app.common.android.ui.data.DownloadStateStore.process(context, screenId)
}
