/*
 * Holds one optional CatalogItem per tab, and a tab exists only while its item is non-null.
 * Setting an item reports only transitions (a tab appeared or went) through onTabsChanged. A
 * current tab that disappears is cleared, which fires onTabsReset, and setCurrentTab fires that
 * only on a real change. Title and filtered both send onFilterChanged with the two values
 * together. Listeners sit in a set and are notified over a copy, so one may remove itself during a
 * callback.
 */
package app.cart.controller

import app.quadenix.android.client.interfaces.controllers.catalog.CatalogListener
import app.search.panel.ScreenHost
import app.search.panel.catalog.CatalogTab
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * The screen of the catalog inside the 3D view (the MULTI_CATALOG_* destinations): holds the item
 * each tab opens on (collection, catalog, bookmarks), the current tab, and tells its view
 * ([CatalogListener]) when these change. The catalogs it shows reach it through
 * [app.search.panel.catalog.MultiCatalogController] to give it their title.
 */
class MultiCatalogController(val destination: ScreenHost.Destination) :
    ScreenHost, app.search.panel.catalog.MultiCatalogController {

    private val listeners = LinkedHashSet<CatalogListener>()
    private var catalogItem: CatalogItem? = null
    private var collectionItem: CatalogItem? = null
    private var bookmarksItem: CatalogItem? = null
    /**
     * Null means no tab is current.
     */
    private var currentTab: CatalogTab? = null

    /** Whether the catalog takes the whole width of the 3D view rather than its side panel. */
    var fullWidth: Boolean = false

    /** Whether the shown catalog is narrowed by a search filter; the top bar marks it. */
    var filtered: Boolean = false
        set(value) {
            field = value
            notifyFilter()
        }

    /**
     * Setting the same title again still notifies.
     */
    override var title: String? = null
        set(value) {
            field = value
            notifyFilter()
        }

    /** Enter and exit animations of a tab's content when tabs switch. */
    val animations: Pair<Int, Int> = Pair(android.R.anim.fade_in, android.R.anim.fade_out)

    /** The tabs that have an item, in their bar order. */
    val tabs: List<CatalogTab>
        get() = CatalogTab.values().filter { itemOf(it) != null }

    /** The tab the view opens on: the current one. */
    val initialTab: CatalogTab?
        get() = currentTab

    fun addListener(listener: CatalogListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CatalogListener) {
        listeners.remove(listener)
    }

    fun currentTab(): CatalogTab? = currentTab

    /** Makes [tab] current; the view is told only when it changes. */
    fun setCurrentTab(tab: CatalogTab?) {
        // Setting the same tab again, null to null included, sends nothing.
        if (tab == currentTab) return
        currentTab = tab
        listeners.toList().forEach { it.onTabsReset() }
    }

    /** Makes [tab] current if it has an item (its button was tapped). */
    fun selectTab(tab: CatalogTab?) {
        // Null always passes and clears the selection; a tab with no item is ignored, so its
        // button has no effect.
        if (tab == null || itemOf(tab) != null) setCurrentTab(tab)
    }

    fun catalogItem(): CatalogItem? = catalogItem
    fun collectionItem(): CatalogItem? = collectionItem
    fun bookmarksItem(): CatalogItem? = bookmarksItem

    /** Each tab is offered only while it has an item to open on. */
    fun catalogTab(): CatalogTab? = catalogItem?.let { CatalogTab.CATALOG }
    fun collectionTab(): CatalogTab? = collectionItem?.let { CatalogTab.COLLECTION }
    fun bookmarksTab(): CatalogTab? = bookmarksItem?.let { CatalogTab.BOOKMARKS }

    fun setCatalogItem(item: CatalogItem?) {
        // had is read before the write, so replacing one item with another counts as no change and
        // sends nothing.
        val had = catalogItem != null
        catalogItem = item
        onAvailabilityChanged(CatalogTab.CATALOG, had)
    }

    fun setCollectionItem(item: CatalogItem?) {
        val had = collectionItem != null
        collectionItem = item
        onAvailabilityChanged(CatalogTab.COLLECTION, had)
    }

    fun setBookmarksItem(item: CatalogItem?) {
        val had = bookmarksItem != null
        bookmarksItem = item
        onAvailabilityChanged(CatalogTab.BOOKMARKS, had)
    }

    /**
     * Exhaustive over CatalogTab, so a new tab value needs a branch and an item here.
     */
    private fun itemOf(tab: CatalogTab): CatalogItem? = when (tab) {
        CatalogTab.COLLECTION -> collectionItem
        CatalogTab.CATALOG -> catalogItem
        CatalogTab.BOOKMARKS -> bookmarksItem
    }

    /** Tells the view a tab appeared or went; a current tab that went leaves no tab current. */
    private fun onAvailabilityChanged(tab: CatalogTab, had: Boolean) {
        val has = itemOf(tab) != null
        // Non-null to non-null, or null to null, is not a change.
        if (has == had) return
        listeners.toList().forEach {
            // The first argument names a tab that appeared and the second a tab that went; the
            // other side is always null.
            if (has) it.onTabsChanged(tab, null) else it.onTabsChanged(null, tab)
        }
        // Listeners hear of the removal before the reset.
        if (!has && currentTab == tab) setCurrentTab(null)
    }

    private fun notifyFilter() {
        // A null title is sent as an empty string.
        val text = title.orEmpty()
        listeners.toList().forEach { it.onFilterChanged(text, filtered) }
    }
}
