/*
 * Keeps an ordered list of items and, once attached to a FragmentManager, shows its top item in a
 * container. replaceItems, goTo and pop() call showTop after each change. push, the items list and
 * pop(restored) change the list without calling it. The manager is transient, so a deserialized
 * stack shows nothing until attach runs again.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.support.AnimationMode
import java.io.Serializable

/**
 * The navigation stack of a screen: the items it went through, the last one on top (the one its
 * fragment shows).
 */
open class NavigationFragmentFactory<ITEM : NavigationFragmentFactory.NavigationItem> : Serializable {

    private val stack = ArrayList<ITEM>()

    /** The items from the root to the top. */
    val entries: List<ITEM>
        get() = stack

    /** True while at most the root item is on the stack, so there is nowhere to go back to. */
    val isRoot: Boolean
        get() = stack.size <= 1

    fun top(): ITEM? = stack.lastOrNull()

    fun canGoBack(): Boolean = !isRoot

    /** The item under the top one, where back leads; null at the root. */
    fun previous(): ITEM? = stack.getOrNull(stack.size - 2)

    open fun push(item: ITEM) {
        stack.add(item)
    }

    /** How the screens showing the stack animate its last change. */
    var lastMode: AnimationMode = AnimationMode.INSTANT
        private set

    /** Puts [items] on the stack (the last on top), over what it held when [keepHistory]. */
    fun replaceItems(items: List<ITEM>, mode: AnimationMode, keepHistory: Boolean) {
        // Example: on a stack [A], items [B, C] give [A, B, C] with keepHistory and [B, C] without
        // it. An empty list without history empties the stack.
        if (!keepHistory) stack.clear()
        stack.addAll(items)
        // goTo sets the mode too; push and pop leave the last mode in place.
        lastMode = mode
        showTop()
    }

    /** Makes [item] the top: back down to it when it is on the stack, else pushed on it. */
    open fun goTo(item: ITEM, mode: AnimationMode) {
        // indexOf goes by equals and finds the first match. Example: on [A, B, C], goTo(A) leaves
        // [A], goTo(D) gives [A, B, C, D], and goTo(C) removes nothing.
        val index = stack.indexOf(item)
        if (index >= 0) {
            while (stack.size > index + 1) stack.removeAt(stack.size - 1)
        } else {
            stack.add(item)
        }
        lastMode = mode
        showTop()
    }

    /** Drops the top item; false (and nothing dropped) at the root. */
    fun pop(): Boolean {
        // An empty stack also counts as root, so pop never removes the last item and never fails
        // on an empty stack.
        if (isRoot) return false
        stack.removeAt(stack.size - 1)
        showTop()
        return true
    }

    // The forms the catalog screen (CatalogParametricController) uses.
    /** The stack itself, root first; changing it changes the navigation. */
    val items: ArrayList<ITEM>
        get() = stack

    /** The item on top, the one shown. */
    fun current(): ITEM? = top()

    /** Goes to [item] (back down to it, or pushed), animated. */
    fun navigateTo(item: ITEM) = goTo(item, AnimationMode.ANIMATE)

    /** The fragments of the screen that shows the stack, and its container; set when it opens. */
    @Transient
    private var fragmentManager: FragmentManager? = null
    /**
     * Not transient, so it survives serialization while the manager does not.
     */
    private var containerId: Int = 0

    /** Whether the fragments that show the stack are still there (not once their panel is closed). */
    val shown: Boolean
        get() = fragmentManager?.isDestroyed != true

    fun attach(fragmentManager: FragmentManager, containerId: Int) {
        this.fragmentManager = fragmentManager
        this.containerId = containerId
        showTop()
    }

    /** The fragment that shows [item], with its tag; null where the screen shows items itself. */
    open fun fragmentOf(item: ITEM): Pair<Fragment, String>? = null

    /** Puts the top item's fragment in the container, unless it is there already. */
    fun showTop() {
        val manager = fragmentManager ?: return
        val (fragment, tag) = top()?.let { fragmentOf(it) } ?: return
        // Once state is saved, a commit would throw IllegalStateException, so it is skipped. The
        // tag check keeps an already shown top from being replaced, so items whose fragments share
        // a tag never swap.
        if (manager.isDestroyed || manager.isStateSaved || manager.findFragmentByTag(tag) != null) return
        manager.beginTransaction().replace(containerId, fragment, tag).commit()
    }

    /** One entry of a navigation stack. */
    interface NavigationItem {
        /** Whether the entry is the list of catalogs (the top of the catalog navigation). */
        fun isCatalogs(): Boolean = false
    }

    // For ProjectFragment: a page made anew starts its screen over on the root item it puts back.
    /** Empties the stack unless the page is [restored]; true when the stack is then empty. */
    fun pop(restored: Boolean): Boolean {
        // Unlike pop(), it calls no showTop and can clear the root as well.
        if (!restored) stack.clear()
        return stack.isEmpty()
    }
}
