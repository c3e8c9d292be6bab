/*
 * On click, deselects the listener's chooser group through the part chooser store, passing the
 * applyEverywhereToggle state only when the shared selector flag is set, otherwise null.
 */
package app.ui.chooser

import android.view.View
import app.analytics2.AppController
import app.chooser.controller.PartChooser
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import kotlin.jvm.internal.Ref

class ContentDeselectClickListener(
    private val selector: Ref.BooleanRef,
    private val item: PartChooser.ChooserGroup,
    binder: ChooserContainerBinder,
    private val state: Chooser_Container.ContainerViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Both values are read at click time, so later flag or toggle changes still take effect.
        val everywhere = if (selector.element) state.applyEverywhereToggle.isChecked else null
        AppController.interfaceStore.partChooser().setGroupSelected(item, false, everywhere)
    }
}
