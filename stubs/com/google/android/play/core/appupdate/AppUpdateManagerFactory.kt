// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the manager
// it creates always answers that no update is available.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.Task

/**
 * Creates the update manager of the app.
 */
object AppUpdateManagerFactory {
    @JvmStatic
    fun create(@Suppress("UNUSED_PARAMETER") context: Context): AppUpdateManager = NoUpdateManager()

    /**
     * A store with no newer version: no install ever runs, so listeners are never called and
     * there is nothing to start or complete.
     */
    private class NoUpdateManager : AppUpdateManager {
        override val appUpdateInfo: Task<AppUpdateInfo> =
            Task.success(AppUpdateInfo(AppUpdateInfo.UPDATE_NOT_AVAILABLE, AppUpdateInfo.INSTALL_STATUS_UNKNOWN))

        override fun registerListener(listener: InstallStateUpdatedListener) {}

        override fun unregisterListener(listener: InstallStateUpdatedListener) {}

        // This returns false and starts no activity, as Play Core does when the flow cannot start.
        override fun startUpdateFlowForResult(
            appUpdateInfo: AppUpdateInfo,
            appUpdateType: Int,
            activity: Activity,
            requestCode: Int,
        ): Boolean = false

        override fun completeUpdate(): Task<Void> = Task.failure()
    }
}
