/*
 * Tracks a one-shot AR capability check with two flags that reset clears for a new opening.
 * checkGooglePlayUpgrades marks the request and runs resumeCheck, which needs the owner's
 * activity. resumeCheck reads the AR camera feature, saves it as an app parameter, reapplies the
 * flags and marks the check done, then asks the owner to open.
 */
package shared.platform.app.android.opening

import android.content.pm.PackageManager
import app.analytics2.AppController
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.util.AppOpeningManager

/**
 * The AR support check that [AppOpeningManager] waits for while the app opens: whether this
 * device runs ARCore, stored as the IS_AR_CORE_AVAILABLE app parameter that the 3D modes read
 * (AppParameters.getSupportedModes). When the check ends it hands back to the manager, which opens
 * once its other conditions hold.
 */
class AppState(private val owner: AppOpeningManager) {

    /** Whether the check was started since the last [reset]. */
    var checkRequested: Boolean = false
        private set

    /** Whether the check has ended since the last [reset]. */
    var checkDone: Boolean = false
        private set

    /** Forgets an earlier check, for a new opening. */
    fun reset() {
        checkRequested = false
        checkDone = false
    }

    /** Starts the check. */
    fun checkGooglePlayUpgrades() {
        checkRequested = true
        resumeCheck()
    }

    /**
     * Runs the check for the manager's activity; without an activity it waits for the next call
     * (the manager calls again when its activity resumes).
     */
    fun resumeCheck() {
        // Without an activity, checkRequested stays true and checkDone false, so the owner can
        // tell a pending check from none.
        val activity = owner.activity ?: return
        // Devices certified for ARCore declare the AR camera feature; installing or updating
        // ARCore itself needs the Play Store, which is not on hand here.
        val available = activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)
        AppParameters.setBoolean(activity, "IS_AR_CORE_AVAILABLE", available)
        // The SDK copied the modes at start, before this answer: copied again, so the configurator reads it.
        AppController.applyVuforiaFlags()
        // Set before the call below, so the owner already sees the check as done when it tests its
        // conditions.
        checkDone = true
        owner.openAppOrDeepLink()
    }
}
