// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the store's
// answer about an update.
package com.google.android.play.core.appupdate

/**
 * Whether an update is available and the state of its install.
 */
class AppUpdateInfo internal constructor(
    private val updateAvailability: Int,
    private val installStatus: Int,
) {
    fun updateAvailability(): Int = updateAvailability

    fun installStatus(): Int = installStatus

    /** Any update type is allowed only when an update is available. */
    fun isUpdateTypeAllowed(@Suppress("UNUSED_PARAMETER") options: AppUpdateOptions): Boolean =
        updateAvailability == UPDATE_AVAILABLE

    internal companion object {
        // Play Core's values for these states.
        const val UPDATE_NOT_AVAILABLE = 1
        const val UPDATE_AVAILABLE = 2
        const val INSTALL_STATUS_UNKNOWN = 0
    }
}
