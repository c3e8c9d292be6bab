package app.ui.chooser

import android.view.View
import app.analytics2.AppController
import app.configurator.presenter.ToolboxView

/**
 * A click on any view using this listener switches the toolbox to NO_TOOLBOX mode, whichever view
 * was clicked.
 */
object ToolboxClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        AppController.interfaceStore.toolbox().setMode(ToolboxView.ToolboxMode.NO_TOOLBOX)
    }
}
