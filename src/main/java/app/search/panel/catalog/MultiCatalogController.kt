/*
 * The title is nullable, so a catalog can clear it by writing null.
 */
package app.search.panel.catalog

/**
 * The screen that holds a catalog among other tabs (catalog, datasheet, replacement...): the
 * catalog tells it the title of what it shows.
 */
interface MultiCatalogController {
    var title: String?
}
