/*
 * Two methods a controller uses to open the search and to route back presses.
 */
package app.search.panel.catalog

/**
 * A screen with a search panel that its controller can open.
 */
interface SearchHost {
    /** Whether a search is open that back closes first (so back is handled by the screen). */
    fun hasPendingSearch(): Boolean

    fun showSearch()
}
