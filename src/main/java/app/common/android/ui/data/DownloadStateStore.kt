/*
 * Writes two kinds of values into one private SharedPreferences file: the mode's enum name under
 * one fixed key, and a true flag for each help screen under a prefixed key.
 */
package app.common.android.ui.data

import android.content.Context

/**
 * Small state kept across launches in the app's preferences: the download mode the splash screen
 * was left in (so a stopped download can resume in the same mode) and the help screens already
 * shown.
 */
object DownloadStateStore {

    private const val PREFERENCES = "download_state"
    private const val DOWNLOAD_MODE = "download_mode"
    /**
     * For screen id home the key is help_seen_home, so each screen has its own flag.
     */
    private const val HELP_SEEN = "help_seen_"

    /**
     * Stores the name of [mode], or forgets the stored one when it is null.
     */
    fun save(context: Context, mode: Enum<*>?) {
        val editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        if (mode == null) editor.remove(DOWNLOAD_MODE) else editor.putString(DOWNLOAD_MODE, mode.name)
        // apply updates memory at once and writes to disk in the background, so the call does not
        // block.
        editor.apply()
    }

    /**
     * Marks the help screen [screenId] as seen once its showcase is dismissed.
     */
    fun process(context: Context, screenId: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(HELP_SEEN + screenId, true)
            .apply()
    }
}
