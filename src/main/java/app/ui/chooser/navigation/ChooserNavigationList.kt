/*
 * Holds no state of its own: a controller reads isEmpty, asks isNavigationVisible when the back
 * key comes, empties the pages with clearItems and forwards each chosen item with its
 * SelectionSource.
 */
package app.ui.chooser.navigation

import app.support.SelectionSource

/**
 * A chooser's navigation as its controller and pages see it: the pages it shows, whether it can
 * take the back key (its search panel open or a page to go back to), and the item chosen on one
 * of its pages.
 */
interface ChooserNavigationList {
    /** Whether the navigation shows nothing yet. */
    val isEmpty: Boolean

    fun clearItems()

    /** Whether the navigation took the back key: it closed its search or went back one page. */
    val isNavigationVisible: Boolean

    /** [item] was chosen on a page, by the user or by the app ([source]). */
    fun onItemSelected(item: Any, source: SelectionSource)
}
