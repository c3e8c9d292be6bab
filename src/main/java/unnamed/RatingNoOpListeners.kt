/*
 * Holds two shared click listeners, each of which reports one rating-dialog action to the
 * interface store and does nothing else.
 */
package unnamed

import android.view.View
import app.analytics2.AppController
import app.listeners.ActionListener

/**
 * Buttons of the rating dialog's cause step (the unhappy user) that send no cause: closing or
 * postponing it. They only report the action; the host closes the dialog.
 */
object RatingNoOpListeners {
    @JvmField
    val negative = View.OnClickListener {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_UNHAPPY_DECLINE)
    }

    @JvmField
    val later = View.OnClickListener {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_UNHAPPY_LATER)
    }
}
