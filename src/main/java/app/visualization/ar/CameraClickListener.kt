/*
 * Reports each click on its view to the interface store as the white-page open-camera action; the
 * clicked view is not used.
 */
package app.visualization.ar

import android.view.View
import app.listeners.ActionListener as ErrorDisplayAction
import app.analytics2.AppController

object CameraClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.interfaceStore.onAction(ErrorDisplayAction.Action.WHITEPAGE_OPEN_CAMERA)
    }
}
