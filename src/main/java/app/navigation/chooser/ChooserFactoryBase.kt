package app.navigation.chooser

import androidx.fragment.app.Fragment
import app.navigation.NavigationFragmentFactory
import app.cart.controller.BaseNavigation as NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.search.panel.ItemList
import app.search.panel.ScreenHost.Destination
import app.support.AnimationMode
import app.support.SlideDirection

abstract class ChooserFactoryBase(
        val descriptor: Int,
        private val itemList: ItemList<ChooserContent>?,
        private val callbacks: NavigationCallbacks<ChooserContent, *>?,
        val targetedController: Destination?
) : NavigationFragmentFactory<ChooserContent>() {

    abstract fun createFragment(item: NavigationItem): Fragment

    fun createTag(item: NavigationItem): String = item.let {
        it as ChooserContent
        StringBuilder("NavigationFragmentTag_")
                .append(it.displayMode.name)
                .append("_")
                .append(targetedController?.name)
                .append("_")
                .append(it.sectionId ?: "nosection")
                .append("_")
                .append(it.getItemId())
                .toString()
    }

    /** Each move shows its item on the chooser's lists, then tells the chooser the new stack. */
    override fun goTo(item: ChooserContent, mode: AnimationMode) {
        super.goTo(item, mode)
        itemList?.bindItem(item, SlideDirection.RIGHT_SIDE)
        callbacks?.onNavigationUpdated(this.items)
    }

    override fun fragmentOf(item: ChooserContent): Pair<Fragment, String>? = createFragment(item) to createTag(item)

    // The forms the chooser's controller and pages use.
    /** The page on top, the one shown. */
    val currentItem: ChooserContent?
        get() = top()

    fun currentItem(): ChooserContent? = top()

    /** Whether the root page is the one shown (nothing to go back to). */
    fun isAtRoot(): Boolean = isRoot

    /** Opens [item]'s page, animated. */
    fun open(item: ChooserContent) = navigateTo(item)

    /** Puts [items] on the stack (the last shown), over what it held when [keepHistory]. */
    fun applyEntries(items: List<ChooserContent>, mode: AnimationMode, keepHistory: Boolean) =
        replaceItems(items, mode, keepHistory)

    /** Goes back one page; false at the root. */
    fun popBack(): Boolean = pop()

    /** The pages from the root to the one shown. */
    val stack: List<ChooserContent>
        get() = entries

    // For ChooserNavigation_Base.
    /**
     * Shows [item] in place of the page on top, with [mode]: as the only page when [asRoot], else
     * over the pages below when [keepHistory] (without them otherwise).
     */
    fun replace(item: ChooserContent, asRoot: Boolean, keepHistory: Boolean, mode: AnimationMode) {
        val below = if (asRoot || !keepHistory) emptyList() else entries.dropLast(1)
        replaceItems(below + item, mode, false)
    }
}
