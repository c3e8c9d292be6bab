/*
 * Applies the search panel's field values, refreshes the projects through the controller and hides
 * the search, but only when the search adapter reports itself visible; otherwise it does nothing.
 */
package app.projects.ui

import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

class ProjectFragmentAction(val fragment: ProjectFragment) : (ProjectFragment.ProjectSearchHolder) -> Unit {
    override fun invoke(holder: ProjectFragment.ProjectSearchHolder) {
        holder.adapter
            .takeIf(ProjectFragment.ProjectSearchAdapter::visible)
            ?.let {
                it.applyFieldValues()
                fragment.getController().refresh(Refreshable.PROJECTS)
                fragment.setSearchVisible(false)
            }
    }
}
