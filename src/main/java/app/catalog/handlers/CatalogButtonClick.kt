package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogController.CatalogButton

/**
 * A click on one of the catalog's bottom buttons (0: search, 1: see all), handed to the catalog's
 * controller.
 */
class CatalogButtonClick(private val button: Int, private val owner: UpdateToolbarButtons) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.catalogFragment.catalogController?.onButtonClick(if (button == 0) CatalogButton.SEARCH else CatalogButton.SEE_ALL)
    }
}
