/*
 * Sends every click on its view to the interface store as the add-furniture action; which view was
 * clicked is not used.
 */
package app.visualization.ar

import android.view.View
import app.listeners.ActionListener as ErrorDisplayAction
import app.analytics2.AppController

object AddFurnitureClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.interfaceStore.onAction(ErrorDisplayAction.Action.ADD_FURNITURE)
    }
}
