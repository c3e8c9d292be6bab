/*
 * Declaration order matches the buttons, so a tab's ordinal gives its button's position, with
 * COLLECTION first.
 */
package app.search.panel.catalog

/**
 * The tabs of the catalog inside the 3D view, in the order their buttons stand: the collection of
 * the furniture at hand (or the one to replace), the whole catalog, the bookmarks.
 */
enum class CatalogTab {
    COLLECTION,
    CATALOG,
    BOOKMARKS
}
