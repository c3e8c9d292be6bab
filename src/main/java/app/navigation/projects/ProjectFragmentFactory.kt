package app.navigation.projects

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.search.panel.ItemList
import app.search.panel.ScreenHost
import app.client.core.main.ui.navigation.NavigationFragmentFactory
import app.client.core.main.ui.navigation.NavigationFragmentFactory.NavigationCallbacks
import app.client.core.main.ui.navigation.NavigationFragmentFactory.NavigationItem
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/**
 * Factory that creates Fragment in the context of Project NavigationItem
 */
class ProjectFragmentFactory(
    stackPosition: Int,
    nextItem: ItemList?,
    callbacks: NavigationCallbacks?,
    targetedController: ScreenHost.Destination
) : NavigationFragmentFactory(stackPosition, nextItem, callbacks, targetedController) {
    /**
     * The tag combines project id, display mode and destination, so the same project shown in
     * another mode or host gets a distinct tag; a null id leaves an empty segment, e.g.
     * "NavigationFragmentTag__PROJECT_ROOT_<destination>".
     */
    override fun createFragmentTag(navigationItem: NavigationItem): String {
        // Only ProjectNavigationItem is accepted; any other NavigationItem throws
        // ClassCastException here.
        val projectNavigationItem = navigationItem as ProjectNavigationItem
        val tag = StringBuilder("NavigationFragmentTag_")

        if (projectNavigationItem.projectId != null) {
            tag.append(projectNavigationItem.projectId)
        }
        tag.append("_")
        tag.append(projectNavigationItem.displayMode.name)
        tag.append("_")
        tag.append(targetedController.name)

        return tag.toString()
    }

    override fun createFragment(navigationItem: NavigationItem): Fragment {
        val projectNavigationItem = navigationItem as ProjectNavigationItem
        // Root and active-project modes both open the list fragment, which receives the item and
        // can tell the two apart.
        return when (projectNavigationItem.displayMode) {
            ProjectNavigationItem.DisplayMode.PROJECT_ROOT -> {
                ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            }
            ProjectNavigationItem.DisplayMode.PROJECT_DETAILS ->{
                val arguments = Bundle()
                // Opening mode follows the destination: NORMAL only for PROJECTS_IN_ACTIVITY,
                // DRAWER for every other host.
                BaseFragment.ARGUMENTS.bind(
                    arguments,
                    if (targetedController == ScreenHost.Destination.PROJECTS_IN_ACTIVITY) {
                        BaseFragment.OpeningMode.NORMAL
                    } else {
                        BaseFragment.OpeningMode.DRAWER
                    },
                    null
                )
                // Details mode requires a project id; a null id throws NullPointerException before
                // any fragment is built.
                arguments.putLong(
                    "PROJECT_KEY",
                    projectNavigationItem.projectId!!
                )
                ProjectDetailsFragment().apply {
                    this.arguments = arguments
                }
            }
            ProjectNavigationItem.DisplayMode.ACTIVE_PROJECT -> {
                ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            }
            else -> {
                throw IllegalArgumentException("Unsupported content type : ${projectNavigationItem.displayMode}")
            }
        }
    }
}
