/*
 * Handlers for the bottom buttons; showSort only forwards to showSortDialog, so implementers write
 * showSortDialog and showSearch.
 */
package app.search.panel

/**
 * A page of the projects screen that opens the panels its bottom buttons stand for: the sort
 * dialog and the search fields. The screen's controller calls it when those buttons are clicked.
 */
interface PageActions {
    /** Opens the sort dialog. */
    fun showSortDialog()

    fun showSort() = showSortDialog()

    fun showSearch()
}
