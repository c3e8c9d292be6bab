/*
 * A one-method callback interface between a catalog and the view that shows its search.
 */
package app.search.panel.catalog

/** A catalog screen's view that opens the search when the catalog asks for a new one. */
interface CatalogListener {
    fun onSearchRequested()
}
