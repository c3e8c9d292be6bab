package app.ui.chooser.navigation

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base

/**
 * Closes the search items provider, if one exists, when the search view is dismissed.
 */
class ChooserSearchDismisser(navigation: ChooserNavigation_Base) : (ChooserNavigation_Base.SearchViewHolder) -> Unit {

    val navigation = navigation
    override fun invoke(holder: ChooserNavigation_Base.SearchViewHolder) {
        // Closing hides the search panel at once (SearchPanelToggler's instant hide).
        SearchPanelToggler(this.navigation, false, true).invoke(holder)
    }
}
