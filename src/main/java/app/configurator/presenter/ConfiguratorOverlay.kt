/*
 * Holds the visibility flags of the configurator's overlay and passes each change to the listeners
 * in ConfiguratorSelections on the main thread. A flag changes at once on the caller's thread,
 * while the listener calls go through onMain. onMain runs them inline on the main thread and
 * otherwise posts them to a shared main-looper Handler. The POIC toggle works through the
 * presenter: closing calls closePoic, and opening raises pendingRefresh and asks the configuration
 * listeners to show details.
 */
package app.configurator.presenter

import android.os.Handler
import android.os.Looper
import app.chooser.controller.ui.ConfiguratorPresenterImpl
import app.configurator.model.ConfiguratorSelections

/**
 * What the configurator shows over its 3D view: the background and controls of its screens,
 * hidden while a state is applied, and the configuration point panel (POIC).
 */
class ConfiguratorOverlay(
    private val selections: ConfiguratorSelections,
    private val presenter: ConfiguratorPresenterImpl,
) {

    /** Whether the screens show their background over the 3D view. */
    var isBackgroundVisible: Boolean = true
        /**
         * Written only through setBackgroundVisible.
         */
        private set

    /** Whether the screens' controls are shown and usable. */
    var areControlsVisible: Boolean = true
        private set

    /** Shows or hides the screens' background; the screens refresh to take it. */
    fun setBackgroundVisible(visible: Boolean) {
        // Returning early on an unchanged value keeps repeated calls from refreshing every screen
        // again.
        if (isBackgroundVisible == visible) return
        isBackgroundVisible = visible
        // The listeners get no argument, so onRefreshView is their only sign that the flag
        // changed.
        onMain { selections.configurationListeners.forEach { it.onRefreshView() } }
    }

    /** Shows or hides the screens' controls: the elements that can be enabled follow. */
    fun setControlsVisible(visible: Boolean) {
        // The same early return applies here: a repeated value causes no setEnabled calls.
        if (areControlsVisible == visible) return
        areControlsVisible = visible
        // visible is captured when the call is made, so a posted call applies this value even if
        // the flag changes again before it runs.
        onMain { selections.visibilityListeners.forEach { it.setEnabled(visible) } }
    }

    /**
     * Opens the configuration point panel (the presenter keeps it open as UI_POIC_ENABLED), or
     * closes it without animation.
     */
    fun setPoicEnabled(enabled: Boolean) {
        // The whole decision runs on the main thread, so pendingRefresh is checked and set there.
        onMain {
            if (!enabled) {
                // Closing passes false for no animation and leaves pendingRefresh untouched.
                presenter.closePoic(false)
            } else if (!presenter.pendingRefresh) {
                // The flag is set before the listeners are notified. A second enable that arrives
                // before the presenter clears it therefore shows no details twice.
                presenter.pendingRefresh = true
                selections.configurationListeners.forEach { it.onShowDetails() }
            }
        }
    }

    // Callers may be on a background scheduler (the POIC at startup is delayed on one); the
    // screens are only touched on the main thread.
    private fun onMain(action: () -> Unit) {
        // Comparing loopers tells the main thread apart. Running inline there keeps main-thread
        // callers synchronous, while other threads return before the action runs.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    private companion object {
        /**
         * One Handler on the main looper is shared by every overlay. It is built from
         * getMainLooper, so it can be created on any thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
