/*
 * Builds the configurable-targets chooser page for ChooserFactoryBase, which keeps the stack and
 * builds the tags.
 */
package app.navigation.chooser

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.cart.controller.BaseNavigation as NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.search.panel.ItemList
import app.search.panel.ScreenHost.Destination
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ConfigurableTargetsFactory(
        descriptor: Int,
        items: ItemList<ChooserContent>?,
        callbacks: NavigationCallbacks<ChooserContent, *>?,
        targetedController: Destination
) : ChooserFactoryBase(descriptor, items, callbacks, targetedController) {
    /**
     * Every item, whatever its display mode, opens the configurable-targets page with the item
     * stored by Chooser_Base.putNavigationItem; unlike the other chooser factories, none is
     * rejected.
     */
    override fun createFragment(item: NavigationItem): Fragment {
        item as ChooserContent
        return ChooserConfigurableTargets()
                .also { it.arguments = Bundle().also { bundle -> Chooser_Base.putNavigationItem(bundle, item) } }
    }
}
