package app.analytics

import android.content.Context
import android.os.Bundle
import app.analytics2.AnalyticsSink
import app.android.NoOpListener
import app.cache.ParameterizedLazy
import app.secure.prefs.AppParameters
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import io.branch.referral.Branch
import io.branch.referral.PrefHelper

/**
 * Implements the analytics manager using a [FirebaseTracker] and optionally another tracker instance.
 *
 * @param context The context used to initialize the singleton instances of the trackers.
 */
class AnalyticsManager private constructor(context: Context) : NoOpListener() {

    private val tracker = FirebaseTracker(context)

    /**
     * Always null here, so the listener call in updateTrackingState never reaches another tracker.
     */
    private val listener: ConsentListener? = null

    override fun setField(
        key: String,
        value: String,
    ) = tracker.setField(key, value)

    override fun send(
        parameters: AnalyticsSink.Event,
    ) = tracker.send(parameters)

    override fun onUserIdChanged(
        userId: String?,
    ) {
        tracker.onUserIdChanged(userId)
        // Crashlytics gets an empty id instead of null when the user id is cleared.
        FirebaseCrashlytics.getInstance().setUserId(userId.orEmpty())
    }

    /** Listener class to notify other trackers of consent changes. */
    interface ConsentListener {
        fun setAnalyticsEnabled(context: Context, isEnabled: Boolean)
    }

    /** Defines all exposed constants for screen tracking. */
    enum class ScreenName(val analyticsKey: String) {
        CART("cart"),
        CATALOG("catalog"),
        CONFIGURATOR("configurator"),
        FAVORITE("favorite"),
        HOME("home"),
        PROJECTS("projects"),
        QRCODE("qrcode"),
        SETTINGS("settings"),
        SPLASHSCREEN("splashscreen"),
        ;
    }

    /**
     * Convenience companion to forward shortcut events to the tracker,
     * and when users choose to activate or deactivate analytics.
     */
    companion object AnalyticsPresenter : ParameterizedLazy<AnalyticsManager, Context>(
        ::AnalyticsManager
    ) {
        /** Screen changes are not forwarded to any tracker. */
        fun trackScreen(page: ScreenName) {
        }

        /**
         * This logs straight through the Firebase instance, so it skips AnalyticsSink and always
         * uses the fixed content type "shortcut".
         */
        fun trackShortcut(shortcut: HomePageShortcut) = requireValue().tracker.firebase.logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, shortcut.title)
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
            },
        )

        /** Keeps all trackers in sync regarding activation or deactivation. */
        fun updateTrackingState(appContext: Context): Unit = with(appContext) {
            // Both the stored user choice and the build resource must be true; either one alone
            // can switch tracking off.
            val storedState = AppParameters.getBoolean(this, "ANALYTICS_STATE")
            val isAnalyticsEnabled = resources.getBoolean(R.bool.is_analytics_enabled) &&
                    storedState
            // Propagates the consent to the tracking SDK and clears its stored values when disabled.
            val disableTracking = !isAnalyticsEnabled
            val sdk = Branch.getInstance()
            val trackingState = sdk.trackingController
            val sdkContext = sdk.context_
            // The SDK is only touched when the requested state differs from its current one, so
            // repeated calls with the same consent do nothing.
            if (trackingState.trackingDisabled != disableTracking) {
                trackingState.trackingDisabled = disableTracking
                if (disableTracking) {
                    // When tracking is disabled, in-memory state is dropped first, then every
                    // stored session, link and referrer value is overwritten so nothing collected
                    // earlier survives.
                    Branch.getInstance().requestQueue_.clear()
                    val prefs = PrefHelper.getInstance(sdkContext)
                    PrefHelper.savedAnalyticsData_ = null
                    prefs.setString("bnc_branch_analytical_data", "")
                    prefs.setString("bnc_session_id", "bnc_no_value")
                    prefs.setString("bnc_link_click_id", "bnc_no_value")
                    prefs.setString("bnc_link_click_identifier", "bnc_no_value")
                    prefs.setString("bnc_app_link", "bnc_no_value")
                    prefs.setString("bnc_install_referrer", "bnc_no_value")
                    prefs.setString("bnc_google_play_install_referrer_extras", "bnc_no_value")
                    prefs.setString("bnc_google_search_install_identifier", "bnc_no_value")
                    prefs.setString("bnc_external_intent_uri", "bnc_no_value")
                    prefs.setString("bnc_external_intent_extra", "bnc_no_value")
                    prefs.setString("bnc_session_params", "bnc_no_value")
                    prefs.setLong("bnc_branch_strong_match_time", 0L)
                } else {
                    // Re-enabling starts a fresh session instead of restoring the cleared values.
                    Branch.getInstance()?.let { it.registerAppInit(it.getInstallOrOpenRequest(null), true) }
                }
                // The new state is persisted only after the clearing or restart above, so an
                // interrupted disable leaves the old stored state and is retried on the next call.
                PrefHelper.getInstance(sdkContext).setBool("bnc_tracking_state", disableTracking)
            }
            // Firebase and the optional listener are updated on every call, even when the SDK
            // state above was unchanged.
            valueFor(this).tracker.setAnalyticsEnabled(
                this,
                isAnalyticsEnabled,
            )
            valueFor(this).listener?.setAnalyticsEnabled(
                this,
                isAnalyticsEnabled,
            )
        }

        // For AppComponentFactory.kt.
        /** Starts the analytics with the consent the user gave: [updateTrackingState]. */
        fun startService(appContext: Context) = updateTrackingState(appContext)
    }
}
