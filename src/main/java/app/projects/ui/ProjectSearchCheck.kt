package app.projects.ui

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

internal class ProjectSearchCheck(
    private val fragment: ProjectFragment
) : (ProjectFragment.ProjectSearchHolder, () -> Boolean) -> Boolean {

    // Closes an activated project search first, otherwise goes back in the item history
    override fun invoke(holder: ProjectFragment.ProjectSearchHolder, callback: () -> Boolean) =
        when {
            holder.search.isActivated -> {
                // Both non-null assertions throw if the navigation or its current search is
                // missing, and the cast throws unless the search is a ProjectSearch.
                val search = fragment.navigation!!.searchProvider
                    .getSearch()!! as ProjectSearch
                when {
                    search.isActivated -> {
                        fragment.setSearchExpanded(false)
                        true
                    }
                    else -> fragment.navigation!!.searchProvider.history?.goBack() ?: false
                }
            }
            else -> fragment.navigation!!.searchProvider.history?.goBack() ?: false
        }

}
