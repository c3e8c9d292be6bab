/*
 * A stateless click listener that switches the shared toolbox in the interface store to no-toolbox
 * mode.
 */
package app.visualization.ar

import android.view.View
import app.analytics2.AppController
import app.configurator.presenter.ToolboxView.ToolboxMode

object NoToolboxClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        AppController.interfaceStore.toolbox().setMode(ToolboxMode.NO_TOOLBOX)
    }
}
