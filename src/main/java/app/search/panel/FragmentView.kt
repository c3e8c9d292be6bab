package app.search.panel

/**
 * The 3D visualization screen, as its activity sees it.
 */
interface FragmentView : ScreenHost {
    /** Leaves the visualization (asked when its activity exits). */
    fun exit()

    // For MainScreenFragment.kt: the screen's own lifecycle, as its activity and fragment drive it.
    /** Writes the screen's state into [state] (before the activity is saved); nothing by default. */
    fun restoreState(state: android.os.Bundle) {}

    /** Puts back the state [state] holds, or the defaults when it is null; nothing by default. */
    fun saveState(state: android.os.Bundle?) {}

    /** Whether the screen lets the user leave it now; it does by default. */
    fun canGoBack(): Boolean = true

    /** Called when the screen is made, before it is bound. */
    fun onCreate() {}

    /** Marks the screen as the one the user works in, or not. */
    fun setActive(active: Boolean) {}

    /** Called when the activity pauses. */
    fun onPause() {}

    /** Called when the activity resumes. */
    fun onResume() {}
}
