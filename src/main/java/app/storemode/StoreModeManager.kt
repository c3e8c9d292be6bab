/*
 * Keeps process-wide store-mode state in a companion object and reacts to inactivity through a
 * Runnable. The store mode is read once from a resource and cached, and store hours then decide
 * whether the store counts as open. InactivityChecker takes its activity from a weak reference.
 * When the store is closed it clears the window flag; otherwise, unless paused, it marks the
 * download state and then, depending on the mode, either calls finishAffinity or opens the deep
 * link target. onActivityPaused sets the shared paused flag that the checker tests.
 */
package app.storemode

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.TypedValue
import app.download.DownloadStateStore
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.AppOpeningManager
import java.lang.ref.WeakReference
import java.util.Calendar

class StoreModeManager {

    companion object StoreModeHelper {
        /**
         * Handler() with no arguments binds to the looper of the thread that first initializes
         * this companion, so that thread must have one.
         */
        private val handler = Handler()
        private val inactivityChecker = StoreModeManager.InactivityChecker()
        /**
         * Set true by onActivityPaused; while it is true, the checker's open-store path returns
         * without acting.
         */
        private var isPaused = false
        private var screenOnFlag = false
        private var lastTimestamp: Long = 0
        /**
         * Filled by the first getStoreMode call and reused afterwards, so later calls ignore their
         * context.
         */
        private var cachedStoreMode: StoreMode? = null

        private fun setKeepScreenOn(activity: Activity, on: Boolean) {
            if (on) {
                activity.window.addFlags(128)
            } else {
                activity.window.clearFlags(128)
            }
        }

        // Outside store hours (9 to 20 inclusive) the store counts as closed
        private fun isStoreOpen(context: Context): Boolean {
            // Only modes with usesStoreModeHours apply the hour window; NONE and CAX leave it
            // false, so for them the store is always open.
            if (getStoreMode(context).usesStoreModeHours) {
                val hour = Calendar.getInstance().get(11)
                if (9 > hour || 20 < hour) {
                    return false
                }
            }
            return true
        }

        fun getStoreMode(context: Context): StoreMode {
            val cached = cachedStoreMode
            if (cached != null) {
                return cached
            } else {
                val typedValue = TypedValue()
                // resolveRefs is true, so a reference is followed; the resolved resourceId picks
                // the mode, and any other id falls back to NONE.
                context.resources.getValue(R.id.store_mode_value, typedValue, true)
                val storeMode = when (typedValue.resourceId) {
                    R.id.store_mode_default -> StoreMode.DEFAULT
                    R.id.store_mode_cax -> StoreMode.CAX
                    else -> StoreMode.NONE
                }

                cachedStoreMode = storeMode
                return storeMode
            }
        }
    }

    class InactivityChecker: Runnable {
        companion object {
            /**
             * Weak, so the checker does not keep a finished activity alive; once the reference is
             * cleared or unset, run does nothing past the pause check.
             */
            var activityRef: WeakReference<Activity>? = null
        }
        override fun run() {
            val activity = activityRef?.get()
            // The closed-store check runs before the pause check, so outside store hours the flag
            // is cleared even while paused.
            if (activity != null && !isStoreOpen(activity)) {
                setKeepScreenOn(activity, false)
                return
            }
            if (isPaused) {
                return
            }
            if (activity != null) {
                // The download state is set before leaving. CAX, whose killOnInactivity is true,
                // calls finishAffinity, while DEFAULT starts the deep link target.
                DownloadStateStore.setState(activity, true)
                if (getStoreMode(activity).killOnInactivity) {
                    activity.finishAffinity()
                } else {
                    AppOpeningManager.startDeepLinkTarget(activity)
                }
            }
        }
    }


    /**
     * An instance method that changes companion state, so a pause reported through any instance
     * affects the shared checker. When the store is closed it also clears the same window flag
     * that setKeepScreenOn clears.
     */
    fun onActivityPaused(activity: Activity) {
        isPaused = true

        if (!isStoreOpen(activity)) {
            activity.window.clearFlags(128)
        }
    }

}
