/*
 * A thin wrapper over one SharedPreferences file, opened through the application context so that
 * any Context reaches the same file. Writes use apply, so they are saved to disk in the
 * background, while reads in the same process see them at once.
 */
package app.storage

import android.content.Context

/**
 * The items the app keeps for the home screen to open at start (HOME_SCREEN_VIDEO_ID: a video's
 * url, HOME_SCREEN_CATALOG_ID: a catalog's id), in the app's private preferences.
 */
object ConfiguratorLoaderCache {
    private const val PREFERENCES = "home_screen_items"

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun hasKey(context: Context, key: String): Boolean = preferences(context).contains(key)

    /**
     * Null when the key is absent.
     */
    fun get(context: Context, key: String): String? = preferences(context).getString(key, null)

    fun put(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun remove(context: Context, key: String) {
        preferences(context).edit().remove(key).apply()
    }
}
