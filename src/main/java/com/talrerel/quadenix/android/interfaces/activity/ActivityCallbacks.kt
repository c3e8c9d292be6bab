/*
 * Services a hosting activity exposes to its fragments: screen lookup, listener registration with
 * priorities, toolbar and drawer titles and behaviours, the list offset, refreshes and menu entry
 * visibility. nextListenerPriority gives a value that ranks a new listener above those already
 * added.
 */
package com.talrerel.quadenix.android.interfaces.activity

import app.activities.base.ToolbarBehavior
import app.search.panel.ScreenHost

/**
 * What an activity offers the fragments it hosts: its screens, its toolbar and drawer, and the
 * list of listeners it keeps informed.
 */
interface ActivityCallbacks {
    /** The screen the activity hosts for [destination], or null when it hosts none. */
    fun findScreen(destination: ScreenHost.Destination): Any?

    fun addListener(listener: ActivityListener)

    /**
     * Stops the activity informing this listener; the pair to addListener.
     */
    fun removeListener(listener: ActivityListener)

    /** A priority above every listener's so far, for a listener being added. */
    fun nextListenerPriority(): Int

    /** Applies [behavior] to the toolbar of the activity. */
    fun applyNormalBehavior(behavior: ToolbarBehavior)

    /** Applies [behavior] to the toolbar of the drawer. */
    fun applyDrawerBehavior(behavior: ToolbarBehavior)

    /**
     * Sets the activity toolbar's title; null is accepted.
     */
    fun setTitle(title: CharSequence?)

    /**
     * Sets the drawer toolbar's title, kept apart from the activity's so each keeps its own.
     */
    fun setDrawerTitle(title: CharSequence?)

    // For ItemsUpdateRunnable.
    /** How far below the top a full-screen list starts, so its first row is not under the toolbar. */
    fun scrollOffset(): Int

    // For BookmarksFragment.
    /** Refreshes the activity's listeners (its fragments) for [refreshables]. */
    fun refresh(vararg refreshables: com.talrerel.quadenix.core.common.data.refresh.Refreshable)

    // For CartFragment (its "empty the cart" entry shown only when the cart has lines).
    /** Shows or hides the toolbar's menu entry [id], if the toolbar has it. */
    fun setMenuItemVisible(id: Int, visible: Boolean)
}
