package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.core.application.actions.ErrorDisplayAction
import com.talrerel.quadenix.core.application.controller.AppController

object AddFurnitureClickListener : View.OnClickListener {
    /**
     * The clicked view is ignored; the controller handles adding furniture.
     */
    override fun onClick(v: View?) {
        AppController.get().performAction(ErrorDisplayAction.Action.ADD_FURNITURE)
    }
}
