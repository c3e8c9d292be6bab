// Stand-in for Firebase Crashlytics, which needs keys this project does not hold: it sends no
// report and keeps in memory what the app records, logs and sets, as called.
package com.google.firebase.crashlytics

/**
 * Records the crash-report calls of the app in memory; there is one instance per process, as with
 * the real service.
 */
class FirebaseCrashlytics private constructor() {

    /** Exceptions recorded, in order. */
    val recordedExceptions: MutableList<Throwable> = mutableListOf()

    /** Messages logged, in order. */
    val logs: MutableList<String> = mutableListOf()

    /** The user id as last set. */
    var userId: String? = null
        private set

    fun recordException(throwable: Throwable) {
        recordedExceptions.add(throwable)
    }

    fun log(message: String) {
        logs.add(message)
    }

    fun setUserId(identifier: String) {
        userId = identifier
    }

    /** Whether reports would be sent, as last set. */
    var isCollectionEnabled: Boolean = true
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        // Kept in memory only here, whereas Crashlytics stores this setting on the device so it
        // holds for later runs of the app.
        isCollectionEnabled = enabled
    }

    companion object {
        private var instance: FirebaseCrashlytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseCrashlytics =
            instance ?: FirebaseCrashlytics().also { instance = it }
    }
}
