/*
 * Click listener for a part chooser row: it ignores the clicked view and reports its owning item
 * and the position captured at construction to the adapter's part item listeners.
 */
package app.ui.partchooser

import android.view.View
import app.ui.partchooser.PartChooserAdapter.PartChooserContentItem
import app.ui.partchooser.PartChooserAdapter.PartChooserItemState

class ChooserItemClickListener(val owner: PartChooserContentItem, isRemovable: Boolean, state: PartChooserItemState, val position: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        owner.adapter.notifyPartItemListeners(owner, position)
    }
}
