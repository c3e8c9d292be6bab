/*
 * Holds three shared, stateless click listeners, one for each answer of the store step, each
 * reporting its own rating action to the interface store.
 */
package unnamed

import android.view.View
import app.analytics2.AppController
import app.listeners.ActionListener

/**
 * Buttons of the rating dialog's store step (the happy user asked to rate the app on the store):
 * they report the answer; the host opens the store page on accept and closes the dialog.
 */
object RatingRealListeners {
    @JvmField
    val positive = View.OnClickListener {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_ACTION_ACCEPT)
    }

    @JvmField
    val negative = View.OnClickListener {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_ACTION_DECLINE)
    }

    @JvmField
    val later = View.OnClickListener {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_ACTION_LATER)
    }
}
