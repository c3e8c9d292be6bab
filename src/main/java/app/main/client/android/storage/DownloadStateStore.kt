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
     * resume). Written straight to the app parameters' preferences, like the download size, since
     * the key has no default to check it against.
     */
    @Suppress("UNUSED_PARAMETER")
    fun save(context: Context, mode: Enum<*>?) {
        val edit = AppParameters.preferences.edit()
        if (mode == null) {
            edit.remove(DOWNLOAD_MODE_KEY)
        } else {
            edit.putString(DOWNLOAD_MODE_KEY, mode.name)
        }
        edit.apply()
    }
}
