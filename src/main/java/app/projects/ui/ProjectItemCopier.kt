/*
 * Singleton mapper that returns a new ProjectNavigationItem built from only the given item's
 * display mode and project id.
 */
package app.projects.ui

import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

internal object ProjectItemCopier : (ProjectNavigationItem) -> ProjectNavigationItem {

    override fun invoke(item: ProjectNavigationItem) = ProjectNavigationItem(
        item.displayMode,
        item.projectId
    )
}
