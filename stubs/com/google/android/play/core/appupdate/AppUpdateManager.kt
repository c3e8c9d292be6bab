// Stand-in for Play Core in-app updates, which need the Play Store app on a device: the store
// always answers that no update is available.
package com.google.android.play.core.appupdate

import android.app.Activity
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.Task

/**
 * Asks the store for updates of the app and runs the update flow.
 */
interface AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>

    fun registerListener(listener: InstallStateUpdatedListener)

    fun unregisterListener(listener: InstallStateUpdatedListener)

    fun startUpdateFlowForResult(
        appUpdateInfo: AppUpdateInfo,
        appUpdateType: Int,
        activity: Activity,
        requestCode: Int,
    ): Boolean

    fun completeUpdate(): Task<Void>
}
