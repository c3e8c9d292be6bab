/*
 * Callbacks a projects page receives from the screen. Only setLoading and onProjectSelected must
 * be written; the other callbacks do nothing by default, and onDismissRequested answers false, so
 * the page reports that it did not handle the close.
 */
package app.search.panel

import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * A page that lists the projects of the projects screen: told when the list it shows is loaded
 * (or failed to load), and when a project of it was chosen.
 */
interface ProjectSelection {
    /** The list was (re)loaded: [loading] tells whether it is the search results' list. */
    fun setLoading(loading: Boolean)

    /** The list could not be loaded; a page that shows no list has nothing to show. */
    fun showError() {}

    fun onProjectSelected(deletedProject: Project)

    /** The page is asked to close: true when it handled it (a page saving its edits says false). */
    fun onDismissRequested(): Boolean = false

    /** The projects were changed elsewhere (saved, deleted). */
    fun onProjectsChanged() {}
}
