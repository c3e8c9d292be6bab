package app.navigation.chooser

import app.navigation.NavigationFragmentFactory
import app.navigation.NavigationFragmentFactory.NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.search.panel.ItemList
import app.search.panel.ScreenHost.Destination

abstract class ChooserFactoryBase(
        descriptor: Int,
        items: ItemList<ChooserContent>?,
        callbacks: NavigationCallbacks?,
        targetedController: Destination?
) : NavigationFragmentFactory(descriptor, items, callbacks, targetedController) {
    override fun createTag(item: NavigationItem): String = item.let {
        it as ChooserContent
        StringBuilder("NavigationFragmentTag_")
                .append(it.displayMode.name)
                .append("_")
                .append(targetedController.name)
                .append("_")
                .append(it.sectionId ?: "nosection")
                .append("_")
                .append(it.getItemId())
                .toString()
    }
}
