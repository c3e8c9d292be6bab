/*
 * Back-press check for the project screen that returns true when it handled the event and false
 * otherwise.
 */
package app.projects.ui

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

internal class ProjectSearchCheck(
    private val fragment: ProjectFragment
) : (ProjectFragment.ProjectSearchHolder, () -> Boolean) -> Boolean {

    // Closes an activated project search first, otherwise goes back in the item history
    override fun invoke(holder: ProjectFragment.ProjectSearchHolder, callback: () -> Boolean) =
        when {
            // In both fallback branches the result is that of history.goBack(), or false when
            // there is no history. The search must be a ProjectSearch or the cast throws.
            holder.adapter.visible -> {
                val search = fragment.projectNavigation!!.searchProvider
                    .search as ProjectSearch
                when {
                    search.isActivated -> {
                        fragment.setSearchVisible(false)
                        true
                    }
                    else -> fragment.projectNavigation!!.searchProvider.history?.goBack() ?: false
                }
            }
            else -> fragment.projectNavigation!!.searchProvider.history?.goBack() ?: false
        }

}
