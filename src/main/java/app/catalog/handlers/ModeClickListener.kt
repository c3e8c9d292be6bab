package app.catalog.handlers

import android.view.View
import app.search.panel.catalog.CatalogTab

class ModeClickListener(
    private val owner: CatalogItemsCapture,
    private val mode: CatalogTab
) : View.OnClickListener {
    /**
     * Does nothing when no multi-catalog controller is set.
     */
    override fun onClick(view: View) {
        owner.outer.multiCatalogController?.selectTab(mode)
    }
}
