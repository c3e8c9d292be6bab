/*
 * Handles a click on a bottom catalog button. It does nothing when there is no controller or no
 * item on top of the navigation, and any button value other than 0 shows all children.
 */
package app.catalog.handlers

import android.view.View

/**
 * A click on one of the catalog's bottom buttons (0: search, 1: see all): the catalog's controller
 * shows the search results or all the children of the item on top of its navigation.
 */
class CatalogButtonClick(private val button: Int, private val owner: UpdateToolbarButtons) : View.OnClickListener {
    override fun onClick(view: View) {
        val controller = owner.catalogFragment.catalogController ?: return
        val item = controller.state().navigation?.top() ?: return
        if (button == 0) controller.showSearchResults(item) else controller.showAllChildren(item)
    }
}
