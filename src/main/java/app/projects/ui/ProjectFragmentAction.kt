package app.projects.ui

import app.analytics2.CacheService2
import app.search.panel.SearchPanel
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

/**
 * Applies the search panel's field values and goes to the projects section.
 */
class ProjectFragmentAction(val fragment: ProjectFragment) : (ProjectFragment.ProjectSearchHolder) -> Unit {
    override fun invoke(holder: ProjectFragment.ProjectSearchHolder) {
        // Does nothing while the panel is hidden, so stale values are not applied.
        holder.searchPanel
            .takeIf(SearchPanel::visible)
            ?.let {
                it.applyFieldValues()
                fragment.navigationController.navigate(CacheService2.NavigationSection.PROJECTS)
                // The filter is hidden after navigation so the panel does not stay open over the
                // results.
                fragment.setFilterVisible(false)
            }
    }
}
