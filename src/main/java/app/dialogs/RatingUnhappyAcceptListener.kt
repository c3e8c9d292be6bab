/*
 * Click handler that reports the RATING_UNHAPPY_ACCEPT action to the interface store from
 * AppController.
 */
package app.dialogs

import android.view.View
import app.analytics2.AppController
import app.listeners.ActionListener

object RatingUnhappyAcceptListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.getInterfaceStore().onAction(ActionListener.Action.RATING_UNHAPPY_ACCEPT)
    }
}
