/*
 * Opens or closes the search view of a chooser navigation. Opening needs both a show request and
 * enabled search; any other case takes the closing path, including a show request while search is
 * disabled.
 */
package app.ui.chooser.navigation

import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

class SearchPanelToggler(
    navigation: ChooserNavigation_Base,
    visible: Boolean,
    instant: Boolean
) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {

    val navigation = navigation
    val visible = visible
    val instant = instant

    override fun invoke(holder: ChooserNavigation_Base.SearchViewHolder) {
        if (this.visible && this.navigation.searchState.flags.enabled) {
            this.navigation.chooserController?.setSearchActive(true)
            // The holder's visibility flag moves opposite to the search view: false when search
            // opens, true when it closes.
            holder.animateVisibility(false, AnimationMode.ANIMATE)
            ViewAnimator(holder.searchView, AnimationType.FROM_SIDE_VERTICAL, null).startWithOptionalDelay()
        } else {
            // A progress indicator is shown only for an animated close with search enabled.
            if (this.navigation.searchState.flags.enabled && !this.instant) {
                this.navigation.chooserController!!.showProgress()
            }
            // requireActivity throws if the fragment is detached.
            ViewUtils.hideKeyboard(this.navigation.requireActivity().currentFocus)
            this.navigation.chooserController?.setSearchActive(false)
            holder.animateVisibility(true, AnimationMode.ANIMATE)
            val viewAnimator =
                ViewAnimator(holder.searchView, AnimationType.TO_THE_BOTTOM, null)
            // Instant affects only the search view animation; the holder call above still
            // animates.
            if (this.instant) {
                viewAnimator.animMode = AnimationMode.INSTANT
            }
            viewAnimator.startWithOptionalDelay()
        }
    }
}
