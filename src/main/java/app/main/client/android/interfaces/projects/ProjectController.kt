package app.main.client.android.interfaces.projects

/**
 * The projects page (`ProjectFragment`) as its sort dialog and its search check see it: it is
 * told the sorting the user picked, and answers whether its search panel is open.
 */
interface ProjectController {
    /** Whether the search panel is open with a search in it (back closes it first). */
    fun isSearchChecked(): Boolean

    /** Whether the search panel is open. */
    fun isSearchOpen(): Boolean

    /** The user picked the sorting labelled [label] in the sort dialog. */
    fun onSortingSelected(label: String)
}
