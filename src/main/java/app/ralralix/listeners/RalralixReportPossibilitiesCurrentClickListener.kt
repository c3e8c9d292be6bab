/*
 * Click handler that, inside the block passed to the fragment's withView, sends the detailed
 * current-possibilities report action when the detailed check box is checked and the plain one
 * otherwise. The box is read at click time, so toggling it changes which action the next click
 * sends.
 */
package app.ralralix.listeners

import android.view.View
import app.analytics2.AppController
import app.listeners.Action
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment

class RalralixReportPossibilitiesCurrentClickListener(
    val fragment: RalralixFragment,
    val reportOptions: RalralixFragment.Views
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.withView {
            AppController.interfaceStore.onAction(
                if (reportOptions.detailedCheckBox().isChecked) {
                    Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED
                } else {
                    Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT
                }
            )
        }
    }
}
