/*
 * Two callbacks carry the title changes; setSearchTitle and reset only forward to them.
 */
package app.search.panel

/**
 * A view whose title follows a search: the chooser controller sets it to the search label with
 * its result count ("Search (12)"), and clears it when its views are reset.
 */
interface Searchable {
    fun onQueryChanged(query: String)
    fun onSearchCleared()

    // The controller's call forms.
    fun setSearchTitle(title: String) = onQueryChanged(title)

    fun reset() = onSearchCleared()
}
