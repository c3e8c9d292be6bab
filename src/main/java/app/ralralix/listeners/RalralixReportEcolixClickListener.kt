/*
 * Click handler that, inside the block passed to the fragment's withView, sends the all Ecolix
 * report action to AppController.interfaceStore on every click.
 */
package app.ralralix.listeners

import android.view.View
import app.analytics2.AppController
import app.listeners.Action
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment

class RalralixReportEcolixClickListener(
    val fragment: RalralixFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.withView {
            AppController.interfaceStore.onAction(
                Action.RALRALIX_REPORT_ECOLIX_ALL
            )
        }
    }
}
