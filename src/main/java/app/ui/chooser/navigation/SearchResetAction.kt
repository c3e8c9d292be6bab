/*
 * Resets search by marking it visible through the base helper and then refreshing the controller,
 * which must be non-null.
 */
package app.ui.chooser.navigation

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

class SearchResetAction(owner: ChooserNavigation_Base) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {

    val owner = owner
    override fun invoke(holder: ChooserNavigation_Base.SearchViewHolder) {
        ChooserNavigation_Base.updateSearchVisibility(owner, true)
        owner.chooserController!!.refresh()
    }
}
