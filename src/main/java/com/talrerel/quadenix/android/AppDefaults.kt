package com.talrerel.quadenix.android

import android.content.Context
import app.secure.prefs.DefaultValueProvider

/**
 * The app's defaults of the app parameters that `AppParameters` does not resolve itself, for a
 * new install that has stored nothing yet; handed to the SDK as `TalrerelSdk.preferences`.
 * Unknown keys throw, as `AppParameters` does for its own.
 */
object AppDefaults : DefaultValueProvider {

    override fun provideBoolean(context: Context, key: String): Boolean = when (key) {
        // Nothing is sent before the user agrees in the terms of use.
        "ANALYTICS_STATE", "CRASH_REPORTING_STATE" -> false
        // The splash screen's offline ("download all") switch starts off.
        "DOWNLOAD_ALL_SWITCH" -> false
        "DEEP_LINK_RECEIVED", "STORE_MODE", "NEVER_DISPLAY_AUTO_HELP_IN_AR", "CLOSE_BIG_LOADING",
        "RALRALIX_OUTPUT_TRANSPARENT" -> false
        else -> throw IllegalArgumentException("Invalid app parameter key")
    }

    override fun provideFloat(context: Context, key: String): Float =
        throw IllegalArgumentException("Invalid app parameter key")

    override fun provideInt(context: Context, key: String): Int =
        throw IllegalArgumentException("Invalid app parameter key")

    /**
     * The texts the user typed last (address, company, names) and a deep link start empty; the
     * splash screen's download mode has none until one is chosen.
     */
    override fun provideString(context: Context, key: String): String? = when {
        key == "DEEP_LINK_URI" || key.startsWith("LAST_") -> ""
        else -> null
    }
}
