/*
 * Writes or clears one app parameter that records which download mode to resume. Storing the
 * enum's name rather than its ordinal lets the reader match it to a constant by name, which holds
 * as long as that constant keeps its name.
 */
package app.main.client.android.storage

import android.content.Context
import app.secure.prefs.AppParameters

/**
 * Keeps the mode of a catalog download that is still running or paused when the splash screen
 * stops, so that the next splash screen resumes it in that mode. The mode is kept by its name as
 * the `DOWNLOAD_MODE_ID` app parameter, which the splash screen reads back with
 * `AppParameters.getString`.
 */
object DownloadStateStore {
    private const val DOWNLOAD_MODE_KEY = "DOWNLOAD_MODE_ID"

    /**
     * Saves [mode] by its name, or forgets the saved mode when [mode] is null (no download to
     * resume), so that the next splash screen reads its own default again.
     */
    fun save(context: Context, mode: Enum<*>?) {
        // Clearing goes through removeString, which takes no context, unlike setString.
        if (mode == null) {
            AppParameters.removeString(DOWNLOAD_MODE_KEY)
        } else {
            // Any enum is accepted; only its name is kept, not its type.
            AppParameters.setString(context, DOWNLOAD_MODE_KEY, mode.name)
        }
    }
}
