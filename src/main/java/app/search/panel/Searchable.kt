package app.search.panel

/**
 * A view whose title follows a search: the chooser controller sets it to the search label with
 * its result count, and resets it when its views are reset.
 */
interface Searchable {
    fun setSearchTitle(title: String)
    fun reset()
}
