/*
 * Click handler that, inside the block passed to the fragment's withView, sends the tools-opening
 * action to AppController.interfaceStore on every click.
 */
package app.ralralix.listeners

import android.view.View
import app.analytics2.AppController
import app.listeners.Action
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment

class RalralixToolsClickListener(
    val fragment: RalralixFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.withView {
            AppController.interfaceStore.onAction(Action.RALRALIX_TOOLS_OPENING)
        }
    }
}
