// Stand-in for Firebase Analytics, which needs keys this project does not hold: it sends nothing
// and keeps in memory what the app logs and sets, as called, so tests can read it back.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/**
 * Records the analytics calls of the app in memory; there is one instance per process, as with
 * the real service.
 */
class FirebaseAnalytics private constructor() {

    /** One logged event: its name and a copy of its parameters. */
    data class LoggedEvent(val name: String, val params: Bundle?)

    /** Every event logged, in order, whether or not collection was enabled when it was logged. */
    val loggedEvents: MutableList<LoggedEvent> = mutableListOf()

    /** User properties as last set; a null value is kept as null. */
    val userProperties: MutableMap<String, String?> = linkedMapOf()

    /** The user id as last set. */
    var userId: String? = null
        private set

    /** The collection switch as last set; null until the app sets it. */
    var isCollectionEnabled: Boolean? = null
        private set

    /**
     * Any name and parameters are kept as given here, while the real service drops events whose
     * names are too long, malformed or reserved.
     */
    fun logEvent(name: String, params: Bundle?) {
        // Copied so a bundle changed by the caller afterwards does not change the record.
        loggedEvents.add(LoggedEvent(name, params?.let { Bundle(it) }))
    }

    fun setUserProperty(name: String, value: String?) {
        // A null value stays here as a key mapped to null, whereas the real setUserProperty
        // removes the property.
        userProperties[name] = value
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    /** Event names used by the app. */
    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    /** Parameter names used by the app. */
    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /** The context is not needed, as nothing is sent or stored on the device. */
        @JvmStatic
        @Synchronized
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
