/*
 * Lets a catalog controller reach its navigation fragment without depending on its class: a header
 * refresh and a pending-reload check.
 */
package app.search.panel.catalog

/**
 * The fragment that shows the catalog navigation: its controller asks it to refresh its title
 * and whether it has something to handle before the navigation goes back.
 */
interface CatalogHost {
    /** Rebuilds the header; the title itself only once the navigation is [committed]. */
    fun updateHeader(committed: Boolean)

    fun hasPendingReload(): Boolean
}
