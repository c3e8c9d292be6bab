/*
 * onCreate runs once per process, and its steps depend on one another's order. The companion holds
 * process-wide state: the application id, the optional automatic tester, and the Crashlytics flag,
 * which only initCrashReporting writes.
 */
package com.talrerel.quadenix.android

import android.app.Application
import android.content.Context
import api.connection.ApiConnection
import io.branch.referral.Branch
import app.analytics.AnalyticsManager
import app.render.TalrerelSdk
import app.secure.prefs.AppParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The app's Application class, named by the manifest. Its companion members are added as the
 * files that call them come into the build.
 */
class TalrerelApplication : Application() {
    /**
     * Sets the SDK up before any screen: links and the API connection, the SDK's defaults, then the SDK itself (which publishes the
     * app controller), then the crash-report and analytics choices stored from the terms of use.
     */
    override fun onCreate() {
        super.onCreate()
        // Branch is set up before the API connection, as the app's components do it.
        Branch.getAutoInstance(this)
        ApiConnection.instantiate(this)
        // Defaults are assigned before valueFor, so a parameter the SDK reads while starting finds
        // its default.
        TalrerelSdk.preferences = AppDefaults
        // The SDK is built on the configurator's components (its delegate serves the 3D screens).
        TalrerelSdk.config = app.configurator.AppComponentFactory(this)
        TalrerelSdk.valueFor(this)
        // Runs after the SDK is set up, so the stored choice can be read. On a new install nothing
        // is stored, and AppDefaults lists false for this key.
        initCrashReporting(this)
        AnalyticsManager.updateTrackingState(this)
    }

    companion object {
        /** The app's id: the `application` value sent with the version and download-complete calls. */
        private const val APPLICATION_ID = "android-optimumvariance"

        /** The `application` value sent with the version and download-complete calls: the app's id. */
        @JvmStatic
        fun versionParameter(): String = APPLICATION_ID

        /** The app's id, as the SDK asks for it (`Strings.APPLICATION_ID`). */
        @JvmStatic
        fun getApplicationId(): String = APPLICATION_ID

        /** The tester of an automatic-testing run; null in a normal run. */
        @JvmStatic
        var automaticTester: AutomaticTester? = null

        /**
         * True exactly when a tester has been installed.
         */
        @JvmStatic
        fun isAutomaticTestingEnabled(): Boolean = automaticTester != null

        /** Whether errors and crash logs go to Crashlytics; set by [initCrashReporting]. */
        @JvmStatic
        var isCrashlyticsEnabled: Boolean = false
            /**
             * Private setter, so only initCrashReporting changes the flag. Calling it again after
             * the user changes the choice updates both the flag and Crashlytics.
             */
            private set

        /**
         * Applies the crash-reporting choice: on only when the build allows it and the user's
         * stored choice (`CRASH_REPORTING_STATE`, from the terms of use) is on.
         */
        @JvmStatic
        fun initCrashReporting(context: Context) {
            // Both conditions must hold. The resource comes first, so with it off the stored
            // choice is not even read, and collection stays off.
            isCrashlyticsEnabled = context.resources.getBoolean(R.bool.is_crash_reporting_enabled) &&
                AppParameters.getBoolean(context, "CRASH_REPORTING_STATE")
            // Collection is set explicitly in both directions, so turning the choice off later
            // also stops collection.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashlyticsEnabled)
        }

        /** Whether this is the 3D modeller flavour of the app, which always opens the viewer. */
        @JvmStatic
        fun isModeleurApp(context: Context): Boolean = context.resources.getBoolean(R.bool.is_modeleur_app)
    }
}
