/*
 * Gives item-navigating screens shared wiring on top of BaseController. Fragments announce
 * themselves through onItemChanged and onItemSelected, and those that are ItemList instances join
 * itemLists. Every bind, clear and emptiness query then fans out to that set. openSearch builds
 * the container once, seeds an empty stack from the first registered list that has starting items,
 * then attaches the stack. onNavigationUpdated pushes the new top into the buttons and into each
 * ItemSelector. Subclasses supply the state holder through createController and the stack through
 * navigation(); with no stack, showItem binds directly and goBack returns false.
 */
package app.cart.controller

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.activities.base.BaseActivity
import app.lib.core.shared.logic.tasks.Subscriptions
import app.navigation.NavigationFragmentFactory
import app.search.panel.ItemList
import app.search.panel.ItemSelector
import app.search.panel.ScreenHost
import app.search.panel.SearchPanel
import app.search.panel.SearchPanel.SearchHolder
import app.support.AnimationMode
import app.support.SlideDirection
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/**
 * A screen that navigates through items (catalog, projects...): it keeps its state in the holder
 * [createController] makes, its fragments register with it (the item lists it binds) while
 * attached, and the bottom buttons' states follow the item on top of the navigation.
 */
abstract class BaseNavigation<ITEM : NavigationFragmentFactory.NavigationItem, BUTTON : Enum<*>>(
    destination: ScreenHost.Destination?,
) : BaseController(destination ?: throw IllegalArgumentException("A navigation screen needs a destination")),
    SearchPanel<ITEM, BUTTON> {

    /** The screen's state: navigation, search and buttons; made once, on first use. */
    val controller: SearchHolder<ITEM, BUTTON, *> by lazy { createController() }

    /** The running tasks of the screen, dropped when it goes ([release]). */
    val helper: Subscriptions = Subscriptions()

    /** The fragments attached to the screen that show its items. */
    private val itemLists: MutableSet<ItemList<ITEM>> = LinkedHashSet()

    /**
     * Views handed in through registerView, kept in arrival order; nothing in this class removes
     * them.
     */
    override val views: MutableList<View> = ArrayList()

    /**
     * Makes showContainer run once per instance, on the first openSearch, however many fragments
     * later open the screen.
     */
    private var containerShown: Boolean = false

    /** The activity while bound (set by [bind2]); reading it unbound throws. */
    var activity: BaseActivity
        get() = getContext()
        set(value) {
            // Writes the base class's field, the same one bound tests, so setting activity also
            // makes the screen count as bound.
            baseActivity = value
        }

    override fun activity(): BaseActivity = activity

    /**
     * ErrorCallback and deleteProjects check this before they read activity.
     */
    val bound: Boolean
        get() = baseActivity != null

    /**
     * Called at most once, from the lazy initializer of controller, on the first read of that
     * property.
     */
    protected abstract fun createController(): SearchHolder<ITEM, BUTTON, *>

    /** Builds the screen's navigation, the first time a fragment opens the screen. */
    abstract fun showContainer()

    /** Sets the buttons for [navigationItem], the item now on top. */
    open fun updateButtons(navigationItem: NavigationFragmentFactory.NavigationItem) {}

    /** Called when the navigation changed; the buttons follow its new top. */
    open fun onNavigationUpdated(newNavigation: ArrayList<ITEM>) {
        // An empty stack has no top, so neither the button states nor any selector changes.
        val top = newNavigation.lastOrNull() ?: return
        // The subclass sets the states first, so each selector then reads the new ones; the loop
        // runs over a copy of itemLists, so a fragment joining or leaving during setItem does not
        // disturb it.
        updateButtons(top)
        // The fragments showing the buttons then set them from the new states.
        @Suppress("UNCHECKED_CAST")
        for (list in itemLists.toList()) (list as? ItemSelector<ITEM>)?.setItem(top)
    }

    /**
     * Subclass hook that runs after the base class has written its own state into the same bundle.
     */
    open fun saveState2(bundle: Bundle) {}

    open fun restoreState2(bundle: Bundle) {}

    /** [name] made unique to this screen, for keys several screens write in one bundle. */
    fun prefixedKey(name: String): String = key(name)

    /** Whether the hosting activity shows its content full screen. */
    fun hasFullscreenMode(): Boolean = activity.isFullScreenMode()

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        saveState2(bundle)
    }

    /**
     * A null bundle still reaches the base class but skips restoreState2, so a subclass only ever
     * receives a real bundle.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        if (bundle != null) restoreState2(bundle)
    }

    /**
     * Only the running tasks go; registered lists, views and the holder stay as they are.
     */
    override fun release() {
        helper.clear()
    }

    // A fragment registers itself when it attaches; those showing items are bound to them.
    @Suppress("UNCHECKED_CAST")
    override fun onItemChanged(item: Any?) {
        // The set holds one entry per fragment, so a fragment attaching twice is bound once;
        // entries keep attach order, and openSearch's seeding picks by that order.
        if (item is ItemList<*>) itemLists.add(item as ItemList<ITEM>)
        // Once its view is made, a fragment showing buttons sets them for the current top.
        if (item is ItemSelector<*> && item is BaseFragment<*>) item.viewLifecycleOwnerLiveData.observe(item) { owner ->
            if (owner != null) item.runOnViewCreated { navigation()?.let { onNavigationUpdated(it.items) } }
        }
    }

    /**
     * The detach side: the fragment stops receiving binds and clears, and a fragment that never
     * registered is ignored.
     */
    override fun onItemSelected(item: Any?) {
        itemLists.remove(item)
    }

    override fun openSearch(index: Int, openingMode: BaseFragment.OpeningMode, fragmentManager: FragmentManager) {
        setDisplayState(openingMode)
        if (!containerShown) {
            containerShown = true
            showContainer()
        }
        // Without a navigation, opening only records the display state and builds the container.
        val navigation = navigation() ?: return
        // A new stack starts on the items of the fragment that opens the screen.
        if (navigation.top() == null) {
            // The first list in registration order with non-empty firstItems wins. With none, the
            // stack stays empty but is still attached below.
            itemLists.firstOrNull { it.firstItems().isNotEmpty() }?.let {
                navigation.replaceItems(it.firstItems(), AnimationMode.INSTANT, false)
            }
        }
        // The stack is attached at every opening, with the fragment manager and index of that
        // call.
        navigation.attach(fragmentManager, index)
    }

    /** The screen's navigation, whose top item's fragment it shows; null while it has none. */
    protected open fun navigation(): NavigationFragmentFactory<ITEM>? = null

    override fun setButtonState(button: BUTTON, active: Boolean) {
        // Goes through controller, so the holder is created here if nothing read it before.
        controller.buttonStates.setActive(button, active)
    }

    override fun hideSearch() {
        // Empties every registered list, exactly as clearItems does.
        for (list in itemLists) list.clearItems()
    }

    override fun onButtonClick(button: BUTTON) {}

    // An item shown on request comes in as a step forward: on the navigation, when the screen has one.
    override fun showItem(item: ITEM) {
        // Without a navigation, the item is bound straight into every list, sliding in from the
        // right as a forward step would.
        navigation()?.navigateTo(item) ?: bindItem(item, SlideDirection.RIGHT_SIDE)
    }

    override fun bindItem(item: ITEM, slideDirection: SlideDirection) {
        for (list in itemLists) list.bindItem(item, slideDirection)
    }

    override fun clearItems() {
        for (list in itemLists) list.clearItems()
    }

    /**
     * True when no list is registered, because all over an empty set is true.
     */
    override fun isEmpty(): Boolean = itemLists.all { it.isEmpty() }

    override fun registerView(view: View) {
        views.add(view)
    }

    /** Goes back to the previous item of the navigation; false at its root (nothing to go back to). */
    fun goBack(): Boolean {
        val navigation = navigation() ?: return false
        // A hidden screen (its panel closed, the fragments that showed it gone) does not take the back.
        if (!navigation.shown) return false
        // previous() is null at the root, and the back press is then left to the caller.
        val previous = navigation.previous() ?: return false
        // Returning true tells the caller the back press was used here.
        navigation.goTo(previous, AnimationMode.ANIMATE)
        return true
    }
}
