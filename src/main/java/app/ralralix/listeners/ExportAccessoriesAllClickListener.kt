/*
 * On click, sends RALRALIX_EXPORT_ACCESSORIES_ALL to the app's interface store.
 */
package app.ralralix.listeners

import android.view.View
import app.analytics2.AppController
import app.listeners.Action
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment

class ExportAccessoriesAllClickListener(private val fragment: RalralixFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The clicked view is ignored, and dispatch runs inside the block handed to the fragment's
        // runOnView.
        fragment.runOnView {
            AppController.interfaceStore.onAction(Action.RALRALIX_EXPORT_ACCESSORIES_ALL)
        }
    }
}
