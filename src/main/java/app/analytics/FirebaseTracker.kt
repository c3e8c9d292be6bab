/*
 * Forwards analytics calls to the Firebase Analytics singleton: user properties, events built into
 * a Bundle, the user id and the consent state. Collection is switched off in init and is only
 * switched on when setAnalyticsEnabled receives true.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.analytics2.AnalyticsSink
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase-specific implementation of the analytics service.
 *
 * @param appContext The context used to initialize the singleton instance of Firebase.
 * @constructor Creates a firebase client.
 */
class FirebaseTracker(
    appContext: Context,
) : AnalyticsManager.ConsentListener, AnalyticsSink {
    val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    init {
        // Collection stays off from creation until consent is applied through setAnalyticsEnabled.
        firebase.setAnalyticsCollectionEnabled(false)
    }

    override fun setField(
        key: String,
        value: String,
    ) = firebase.setUserProperty(key, value)

    /**
     * String params are folded into a fresh Bundle, and then longParams are added to that same
     * Bundle. A key present in both maps ends up with the long value, because it is put last.
     */
    override fun send(
        parameters: AnalyticsSink.Event,
    ) = firebase.logEvent(
        parameters.name,
        parameters.params.entries.fold(Bundle()) { bundle, (key, value) ->
            bundle.apply { putString(key, value) }
        }.apply {
            parameters.longParams.forEach { (key, value) ->
                putLong(key, value)
            }
        },
    )

    override fun setAnalyticsEnabled(
        context: Context,
        isEnabled: Boolean,
    ) = firebase.setAnalyticsCollectionEnabled(isEnabled)

    override fun onUserIdChanged(
        userId: String?,
    ) = firebase.setUserId(userId)
}
