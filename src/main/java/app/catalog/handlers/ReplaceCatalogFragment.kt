/*
 * Fills a fragment transaction that swaps the multi-catalog container's content. Given a catalog
 * fragment, it replaces whatever sits in the container; given null, it removes the current child.
 * The controller's animation pair is set first when the switcher is animated.
 */
package app.catalog.handlers

import androidx.fragment.app.FragmentTransaction
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import app.cart.controller.MultiCatalogController

class ReplaceCatalogFragment(
    private val catalogFragment: CatalogFragment?,
    private val contentSwitcher: SwitchCatalogContent,
    private val state: MultiCatalogButtonsHolder,
    private val controller: MultiCatalogController
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        // Custom animations apply only to operations added after this call, so they must come
        // before replace or remove.
        if (contentSwitcher.animated) {
            transaction.setCustomAnimations(
                controller.animations.first,
                controller.animations.second
            )
        }
        // A null fragment clears the container; the current child is looked up by container id in
        // the multi fragment's child manager, and an empty container is left alone.
        if (catalogFragment == null) {
            val previous = contentSwitcher.multiFragment.childFragmentManager.findFragmentById(state.containerView.id)
            if (previous != null) {
                transaction.remove(previous)
            }
        } else {
            // Replace removes whatever fragments sit in that container and adds the new one.
            transaction.replace(state.containerView.id, catalogFragment)
        }
    }
}
