/*
 * Adds a ToolRecap fragment for the recap-project destination into the menu's recap container,
 * within a transaction supplied by the caller. It uses a fixed tag, so the fragment can later be
 * found with findFragmentByTag. Committing the transaction is left to the caller.
 */
package app.visualization.ar

import androidx.fragment.app.FragmentTransaction
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.optimumvariance.R

object MenuBindingAction : (FragmentTransaction) -> Unit {
    override fun invoke(receiver: FragmentTransaction) {
        receiver.add(
            R.id.fragment_project_menu_recap,
            ToolRecap.newInstance(ScreenHost.Destination.RECAP_PROJECT),
            "tooladdtocart_fragment_tag"
        )
    }
}
