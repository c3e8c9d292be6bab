package app.update

import app.activities.base.BaseActivity

/** Interface for the app update strategies. */
interface AppUpdateController {
    /** Start look for an update. */
    fun startUpdate(baseActivity: BaseActivity)

    /** Stop looking for updates. */
    fun stopUpdate()
}
