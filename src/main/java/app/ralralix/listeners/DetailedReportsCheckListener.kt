/*
 * Persists a toggle's checked state as a boolean app parameter whenever it changes.
 */
package app.ralralix.listeners

import android.widget.CompoundButton
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.activities.fragments.RalralixFragment

class DetailedReportsCheckListener(
    private val fragmentHolder: RalralixFragment.RootHolder,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // buttonView is ignored, and the value is stored under a fixed key through the root view's
        // context.
        AppParameters.setBoolean(
            fragmentHolder.root.context,
            "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS",
            isChecked
        )
    }
}
