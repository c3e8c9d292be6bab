/*
 * Stores the help overlay state in one private SharedPreferences file. It holds a global on/off
 * switch, one seen flag per screen under a shared key prefix, and the chosen 3D mode. setState
 * clears the per-screen flags whenever the overlays are turned on. shouldDisplay combines the
 * switch with a screen's flag.
 */
package app.download

import android.content.Context

/**
 * The screens' help state kept across launches, in the preferences where the help screens already
 * shown are marked (`app.common.android.ui.data.DownloadStateStore.process`): whether the help
 * overlays are on, and which screens showed theirs.
 */
object DownloadStateStore {

    private const val PREFERENCES = "download_state"
    private const val HELP_ACTIVE = "help_active"
    /**
     * Seen flags are stored as this prefix followed by the screen id, for example help_seen_grid.
     * setState clears flags by this prefix, so no other key in the file may start with it.
     */
    private const val HELP_SEEN = "help_seen_"

    /**
     * Turns the help overlays on or off. Turning them on forgets the screens already seen, so
     * that each shows its help again: a store's device reopened after inactivity starts afresh
     * for its next customer.
     */
    fun setState(context: Context, active: Boolean) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The switch and the removals go through one editor, so they are written together by a
        // single apply.
        val editor = preferences.edit().putBoolean(HELP_ACTIVE, active)
        if (active) {
            // The keys are read from the stored values before the edit, so only flags already
            // saved are removed.
            preferences.all.keys.filter { it.startsWith(HELP_SEEN) }.forEach { editor.remove(it) }
        }
        // apply updates the in-memory values at once and writes to disk in the background, so
        // isActive sees the new state right away.
        editor.apply()
    }

    /** Whether the help overlays are on: they are until the app turns them off. */
    fun isActive(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(HELP_ACTIVE, true)

    /** Whether the help of screen [screenId] is still to show: it has not been marked as seen. */
    fun isFlagSet(context: Context, screenId: String): Boolean =
        !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(HELP_SEEN + screenId, false)

    // For CatalogCategoryGridFragment.
    /** Whether the help of screen [screenId] is to show now: the overlays are on and it was not seen. */
    fun shouldDisplay(context: Context, screenId: String): Boolean = isActive(context) && isFlagSet(context, screenId)

    // For ConfiguratorDelegate.kt.
    /**
     * The 3D mode the configurator opens in: the one stored under `MODE_3D` when the device
     * still supports it, else the first supported one (the viewer).
     */
    fun getStoredMode3d(context: Context): com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d {
        // getSupportedModes must return at least one mode, because first() throws on an empty
        // list.
        val supported = app.secure.prefs.AppParameters.getSupportedModes(context)
        val stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(MODE_3D, null)
        // A stored name that is no longer supported, or no stored name at all, falls back to the
        // first supported mode.
        return supported.firstOrNull { it.name == stored } ?: supported.first()
    }

    /**
     * The key of the stored mode name, kept in the same preferences file as the help flags.
     */
    private const val MODE_3D = "MODE_3D"
}
