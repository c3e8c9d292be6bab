/*
 * Checks the Play store for an update of the installed app and drives the store's update flow from
 * a given activity. startUpdate creates the manager, registers this object for install-state
 * changes and stores a callback that the update-info task invokes on the main thread. That
 * callback either starts the update flow or checks the install status. Listener updates and the
 * callback both end in onInstallStatus, which asks the activity to offer completing the update.
 * stopUpdate drops the callback and the listener, so update info that arrives later is ignored.
 */
package app.update

import com.google.android.gms.internal.measurement.zzds
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.TaskExecutors
import app.activities.base.BaseActivity
import com.talrerel.quadenix.android.optimumvariance.R

/** Store implementation of the app updater controller. */
class StoreUpdater : AppUpdateController, InstallStateUpdatedListener {
    /** Current manager checking for update on the play store. */
    private var updateManager: AppUpdateManager? = null
    /** Callback to ask user to install the update. */
    private var updateInfoCallback: ((AppUpdateInfo) -> Unit)? = null
    /** Base activity from which to start the update. */
    private var activity: BaseActivity? = null

    override fun onStateUpdate(installState: InstallState) =
        onInstallStatus(installState.installStatus())

    override fun startUpdate(baseActivity: BaseActivity) {
        println("StoreDistribution : Application created")
        activity = baseActivity
        AppUpdateManagerFactory.create(baseActivity).apply {
            // Registers this updater for install state changes.
            registerListener(this@StoreUpdater)
            // Requests the update info of the current package from the store.
            val appUpdateInfoTask = appUpdateInfo
            // The lambda is kept in a field, not passed to the task directly, so that stopUpdate
            // can null it and a task that finishes afterwards then does nothing.
            updateInfoCallback = { appUpdateInfo ->
                val state = appUpdateInfo.updateAvailability()
                println(
                    "StoreDistribution : ".plus("App Update info : ".plus(state))
                )
                when {
                    // Starts the flow only when availability is 2 and the options built with type
                    // 0 are allowed. The same 0 is then passed as the update type to
                    // startUpdateFlowForResult.
                    state == 2 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0)) -> {
                        println("StoreDistribution : Request an update")
                        updateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            0,
                            baseActivity,
                            REQUEST_UPDATE_APP,
                        )
                    }
                    // For availability 3, the current install status goes through the same check
                    // as the listener's state updates.
                    state == 3 -> onInstallStatus(appUpdateInfo.installStatus())
                }
            }
            appUpdateInfoTask.addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                OnSuccessListener<AppUpdateInfo> { appUpdateInfo ->
                    println("StoreDistribution : Will transmit update info")
                    updateInfoCallback?.invoke(appUpdateInfo)
                },
            )
            // The callback reads updateManager when it runs, not when it is created, so this
            // assignment is what lets it reach startUpdateFlowForResult.
            updateManager = this
        }
    }

    override fun stopUpdate() {
        updateInfoCallback = null
        // Unregisters from the same manager that startUpdate registered with. Once it is nulled,
        // completeUpdate from a pending prompt does nothing.
        updateManager?.unregisterListener(this)
        updateManager = null
    }

    /** Called when the update manager transmit a new status. */
    private fun onInstallStatus(installStatus: Int) {
        // Only status 11 leads to a prompt; every other status is ignored.
        if (installStatus == 11) {
            activity?.run {
                println("StoreDistribution : ".plus("Installation is ready to begin"))
                zzds.T(
                    this,
                    zzds.a0(this, R.string.update_available),
                    0,
                    zzds.a0(this, R.string.update_app),
                    {
                        // Reads updateManager when the action runs, so after stopUpdate this call
                        // does nothing.
                        updateManager?.completeUpdate()
                    },
                )
            }
        }
    }

    /**
     * The request code passed with the update flow; the activity receives the flow's result under
     * this value.
     */
    private companion object {
        /** Request update code to start platform update flow. */
        const val REQUEST_UPDATE_APP = 2387
    }
}
