/*
 * Holds at most one activity through a weak reference. register replaces whatever was held. The
 * getter yields null once the slot is cleared or the activity has been collected.
 */
package app.configurator

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the activity in the foreground: screens register on resume and unregister on stop. Held
 * weakly, so a finished activity is never kept alive here.
 */
object ActivityLifecycleTracker {

    private var current: WeakReference<Activity>? = null

    /**
     * The registered activity, or null when none is in the foreground.
     */
    val activity: Activity?
        get() = current?.get()

    fun register(activity: Activity) {
        current = WeakReference(activity)
    }

    /**
     * Only the activity that registered last clears the slot, so a late stop of the previous
     * screen does not drop the next one.
     */
    fun unregister(activity: Activity) {
        // Compared by identity (===), so a different instance never clears the slot, even if it is
        // equal.
        if (current?.get() === activity) {
            current = null
        }
    }
}
