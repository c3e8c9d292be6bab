/*
 * Contract for the fragments an activity informs: key handling, drawer and transparency flags,
 * waiting for results, navigation, help and refresh, plus a priority by which the activity orders
 * its listeners.
 */
package com.talrerel.quadenix.android.interfaces.activity;

/**
 * A part of an activity (a fragment) that the activity keeps informed. Listeners are ordered by
 * priority, the higher first. Java, so that Kotlin callers read the priority as a property.
 */
public interface ActivityListener extends Comparable<ActivityListener> {
    /** Whether this listener takes the given key (a key code or an action) before the activity. */
    boolean handlesKey(Object key);

    int getPriority();

    /**
     * Settable, so a value from ActivityCallbacks.nextListenerPriority can be given before the
     * listener is added.
     */
    void setPriority(int priority);

    /** Whether the listener was opened in the drawer. */
    boolean isInDrawer();

    /** Whether what is under this listener shows through it. */
    boolean isTransparent();

    /** Whether the listener waits for the result of an activity it started. */
    boolean isWaitingForResult();

    /** Whether the user may navigate away from this listener. */
    boolean isNavigable();

    /**
     * Shows the help overlay of [feature] if this listener has one; true when it did, so the
     * activity asks no further listener.
     */
    default boolean showHelp(Object feature) {
        // Without an override a listener shows no help, and the activity moves on to the next
        // listener.
        return false;
    }

    /** Refreshes what this listener shows of the given kinds of data; none by default. */
    default void refresh(com.talrerel.quadenix.core.common.data.refresh.Refreshable... refreshables) {
    }
}
