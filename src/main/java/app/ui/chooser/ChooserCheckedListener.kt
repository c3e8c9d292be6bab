/*
 * Forwards each checked-state change to the owner's navigation as the favorite flag, so checking
 * sets favorite and unchecking clears it.
 */
package app.ui.chooser

import android.widget.CompoundButton
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container

class ChooserCheckedListener(private val owner: ChooserContainerBinder, holder: Chooser_Container.ContainerViewHolder) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        owner.navigation.setFavorite(isChecked)
    }
}
