// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the options
// of an update flow.
package com.google.android.play.core.appupdate

/**
 * The type of update flow asked for (0 flexible, 1 immediate).
 */
class AppUpdateOptions private constructor(private val appUpdateType: Int) {
    fun appUpdateType(): Int = appUpdateType

    companion object {
        @JvmStatic
        fun defaultOptions(appUpdateType: Int): AppUpdateOptions = AppUpdateOptions(appUpdateType)
    }
}
