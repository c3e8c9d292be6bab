/*
 * Wires the apply and reset buttons of a chooser's search panel, and can switch the navigation
 * straight out of search mode. It does nothing once the navigation fragment is no longer added.
 */
package app.ui.chooser.navigation

import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

class SearchButtonsBinder(navigation: ChooserNavigation_Base, instant: Boolean) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {

    val navigation = navigation
    val instant = instant

    override fun invoke(holder: ChooserNavigation_Base.SearchViewHolder) {
        if (!this.navigation.isAdded) {
            return
        }
        // Apply and reset are wired only when search is enabled, and the controller must be
        // non-null when clicked.
        if (this.navigation.searchState.flags.enabled) {
            holder.searchApplyBtn.setOnClickListener { _ ->
                this.navigation.chooserController!!.applySearch()
            }
            holder.searchResetBtn.setOnClickListener { _ ->
                ChooserNavigation_Base.updateSearchVisibility(this.navigation, true)
                this.navigation.chooserController!!.refresh()
            }
        }
        // Instant mode updates navigation and shows the holder without animation.
        if (this.instant) {
            ChooserNavigation_Base.updateNavigation(this.navigation, false, true)
            holder.animateVisibility(true, AnimationMode.INSTANT)
        }
    }
}
