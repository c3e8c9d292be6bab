package com.talrerel.quadenix.android.help

import android.content.Context
import app.download.DownloadStateStore

/**
 * The navigation help (showcase overlay) of a screen, known by its screen id: shown while the help
 * overlays are on and until the user has dismissed that screen's help once (the showcase marks it
 * seen then).
 */
object NavigationHelp {
    /** Whether the help of [screenId] is still to show. */
    fun shouldShow(context: Context, screenId: String): Boolean =
        DownloadStateStore.isActive(context) && DownloadStateStore.isFlagSet(context, screenId)
}
