/*
 * Steps the catalog back one level. It pops the navigation, and if nothing was popped it either
 * goes to the fragment's last item or closes search. It then refreshes the holder's search field
 * texts.
 */
package app.catalog.handlers

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment.ButtonsViewHolder
import app.support.AnimationMode

class BackNavigationAction(
    private val owner: CatalogFragment
) : (CatalogFragment.ButtonsViewHolder, FragmentManager) -> Unit {
    override fun invoke(holder: ButtonsViewHolder, manager: FragmentManager) {
        val navigationManager = owner.catalogController!!.state().navigation!!
        // When pop succeeds, the owner's items are shown again without animation; navigation is
        // re-read here with a safe call.
        if (navigationManager.pop()) {
            owner.catalogController!!.state().navigation
                ?.replaceItems(owner.items, AnimationMode.INSTANT, false)
        } else {
            // With more than one item, for example three, goTo targets index 2, the last one; with
            // one or zero items, search is hidden instead.
            if (owner.items.size > 1) {
                owner.catalogController!!.state().navigation?.goTo(
                    owner.items[owner.items.size - 1],
                    AnimationMode.INSTANT
                )
            } else {
                owner.catalogController!!.hideSearch()
            }
        }
        // Runs after every branch, so the fields match whatever state the navigation was left in.
        holder.searchController.fillFieldTexts()
    }
}
