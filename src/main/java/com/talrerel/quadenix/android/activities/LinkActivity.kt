/*
 * Handles an opened link each time the activity starts. With no catalog yet, it hands the link's
 * data to the splash screen and finishes. Otherwise it runs an AppOpeningManager for the link and
 * releases it again in onStop. The permission result of a furniture link comes back here and
 * either resumes the opening or finishes.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.data.db.DataLayer
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.util.AppOpeningManager
import permission.PermissionHelper

/**
 * Entry of the app's links (QR code links and Branch links, see the manifest): opens the link's
 * target (home, category, datasheet or furniture) through [AppOpeningManager] from the catalogs
 * already downloaded. Before any catalog is downloaded the link goes to the splash screen, which
 * logs in, downloads and then opens it.
 */
class LinkActivity : AppCompatActivity() {

    /**
     * One manager serves the activity's whole life; start and release bracket each visible period,
     * so coming back to the activity runs the opening again.
     */
    private val appOpeningManager = AppOpeningManager()

    override fun onStart() {
        super.onStart()
        // A null DataLayer instance also counts as having no catalog, so the splash screen gets
        // the link.
        if (DataLayer.instance?.catalogs()?.getCatalog(false) == null) {
            startActivity(Intent(this, SplashScreenActivity::class.java).setData(intent.data))
            finish()
            return
        }
        // start comes before isReady and openAppOrDeepLink, so the opening is set up with its
        // origin before it runs.
        appOpeningManager.start(this, AppOpeningManager.OpeningOrigin.DEEP_LINK)
        // Nothing to download first: the opening only waits on the link and the checks.
        appOpeningManager.isReady = true
        appOpeningManager.openAppOrDeepLink()
    }

    override fun onStop() {
        super.onStop()
        appOpeningManager.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A furniture link opens once its permission is granted, as from the splash screen.
        if (!PermissionHelper.handlePermissionResult(this, requestCode, grantResults) { isGranted: Boolean, _: Int ->
                if (isGranted) appOpeningManager.openAppOrDeepLink() else finish()
            }
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        /**
         * Opened from a link, the app runs in a task of its own rather than in the task of the
         * app that sent the link: the screens it starts from here get a new task.
         */
        fun addExternalFlags(activity: Activity, intent: Intent) {
            // Every other activity leaves the intent unchanged.
            if (activity is LinkActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
