package app.support

import app.activities.base.BaseActivity
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks

/**
 * Shows the help of [feature] in the activity hosting a screen (the activities are the only
 * [ActivityCallbacks]): its listeners are asked in turn, as [BaseActivity.showHelp] does.
 */
fun ActivityCallbacks.showHelp(feature: String) {
    (this as? BaseActivity)?.showHelp(feature)
}
