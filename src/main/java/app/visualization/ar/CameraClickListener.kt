package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.core.application.actions.ErrorDisplayAction
import com.talrerel.quadenix.core.application.controller.AppController

object CameraClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any click, whatever the view, performs the WHITEPAGE_OPEN_CAMERA action.
        AppController.get().performAction(ErrorDisplayAction.Action.WHITEPAGE_OPEN_CAMERA)
    }
}
