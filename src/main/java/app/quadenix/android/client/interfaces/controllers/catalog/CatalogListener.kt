package app.quadenix.android.client.interfaces.controllers.catalog

import app.search.panel.catalog.CatalogTab

/**
 * The view of the multi-tab catalog, told by its controller
 * ([app.cart.controller.MultiCatalogController]) when tabs come and go, when the current tab
 * changes and when the shown catalog's filter text changes.
 */
interface CatalogListener {
    /** A tab became available ([catalogTabToShow]) or unavailable ([catalogTabToHide]); either may be null. */
    fun onTabsChanged(catalogTabToShow: CatalogTab?, catalogTabToHide: CatalogTab?)

    /** The current tab changed: the view shows the new tab's content. */
    fun onTabsReset()

    /** The shown catalog's title or filter changed; [filtered] when a filter narrows it. */
    fun onFilterChanged(text: String, filtered: Boolean)
}
