/*
 * Shows a single-choice list of sort options taken from the arguments and forwards the chosen one
 * to a ProjectController on confirm.
 */
package app.dialogs

import androidx.appcompat.app.AlertDialog
import app.main.client.android.interfaces.projects.ProjectController

class SortItemsDialog : BaseAlertDialogFragment() {
    var listener: ProjectController? = null
    var selectedItem: String? = null

    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val data = arguments!!.getSerializable("SORT_ITEMS_KEY") as ArrayList<String>
        // The checked index comes from SELECTED_ITEM_KEY, default 0, but selectedItem is only set
        // by a tap, so confirming without a tap forwards nothing.
        builder.setSingleChoiceItems(data.toTypedArray(), arguments!!.getInt("SELECTED_ITEM_KEY", 0)) { dialog, which -> selectedItem = data[which] }
    }

    override fun canConfirm(): Boolean {
        if (listener != null && selectedItem != null) listener!!.onSortingSelected(selectedItem!!)
        return true
    }
}
