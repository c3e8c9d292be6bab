/*
 * Runnable that copies a basic search item's selected state onto its holder's switch;
 * SearchAdapter posts it on every bind.
 */
package app.cart

import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic

internal class SwitchStateUpdater(
    private val holder: SearchAdapter.SearchViewHolder,
    private val basic: SearchItemBasic
) : Runnable {

    override fun run() {
        holder.switchView!!.isChecked = basic.selected()
    }

}
