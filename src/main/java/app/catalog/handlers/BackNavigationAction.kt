package app.catalog.handlers

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.ButtonsViewHolder
import app.support.AnimationMode

class BackNavigationAction(
    private val owner: ScreenshotIndexCapture
) : (CatalogFragment.ButtonsViewHolder, FragmentManager) -> Unit {
    /**
     * When navigation cannot go back, goes to the last item if more than one exists, else hides
     * the search; field texts are refilled in every case.
     */
    override fun invoke(holder: ButtonsViewHolder, manager: FragmentManager) {
        val navigationManager = owner.outer.catalogController!!.state().navigation!!
        // Passes whether a value was captured.
        if (navigationManager.goBack(owner.captured != null)) {
            owner.outer.catalogController!!.state().navigation
                ?.replaceItems(CatalogFragment.getItems(owner.outer), AnimationMode.INSTANT, false)
        } else {
            if (CatalogFragment.getItems(owner.outer).size > 1) {
                owner.outer.catalogController!!.state().navigation?.goTo(
                    CatalogFragment.getItems(owner.outer)[CatalogFragment.getItems(owner.outer).size - 1],
                    AnimationMode.INSTANT
                )
            } else {
                owner.outer.catalogController!!.hideSearch()
            }
        }
        holder.searchController.fillFieldTexts()
    }
}
