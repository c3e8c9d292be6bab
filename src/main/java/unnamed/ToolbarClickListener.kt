/*
 * Sends a tap on the projects page's sort or search button, with the binder's current item, to the
 * fragment's project navigation.
 */
package unnamed

import android.view.View
import app.projects.ui.ToolbarButtonsBinder

/**
 * The projects page's sort ([type] 0) and search ([type] 1) buttons: the click goes to the
 * projects screen with the page's item it was bound for.
 */
internal class ToolbarClickListener(private val type: Int, private val owner: ToolbarButtonsBinder) : View.OnClickListener {
    override fun onClick(view: View) {
        // A null navigation ends the click before the type is checked, so in that case even an
        // unknown type is ignored rather than thrown.
        val navigation = owner.fragment.projectNavigation ?: return
        when (type) {
            0 -> navigation.onSortClicked(owner.item)
            1 -> navigation.onSearchClicked(owner.item)
            else -> throw IllegalArgumentException("Unsupported toolbar button : $type")
        }
    }
}
