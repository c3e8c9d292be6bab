package app.navigation.projects

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.search.panel.ItemList
import app.search.panel.ScreenHost
import app.navigation.NavigationFragmentFactory
import app.cart.controller.BaseNavigation as NavigationCallbacks
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.support.AnimationMode
import app.support.SlideDirection
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem

/**
 * Factory that creates Fragment in the context of Project NavigationItem
 */
class ProjectFragmentFactory(
    stackPosition: Int,
    private val nextItem: ItemList<ProjectNavigationItem>?,
    private val callbacks: NavigationCallbacks<ProjectNavigationItem, *>?,
    private val targetedController: ScreenHost.Destination
) : NavigationFragmentFactory<ProjectNavigationItem>() {
    /**
     * The tag combines project id, display mode and destination, so the same project shown in
     * another mode or host gets a distinct tag; a null id leaves an empty segment, e.g.
     * "NavigationFragmentTag__PROJECT_ROOT_<destination>".
     */
    fun createFragmentTag(navigationItem: NavigationItem): String {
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

    fun createFragment(navigationItem: NavigationItem): Fragment {
        val projectNavigationItem = navigationItem as ProjectNavigationItem
        // Root and active-project modes both open the list fragment, which receives the item and
        // can tell the two apart.
        return when (projectNavigationItem.displayMode) {
            ProjectNavigationItem.DisplayMode.PROJECT_LIST -> {
                ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            }
            ProjectNavigationItem.DisplayMode.SINGLE_PROJECT ->{
                val arguments = Bundle()
                // Opening mode follows the destination: NORMAL only for PROJECTS_IN_ACTIVITY,
                // DRAWER for every other host.
                BaseFragment.putOpeningArguments(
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
            ProjectNavigationItem.DisplayMode.SEARCH_RESULT -> {
                ProjectListFragment.newInstance(targetedController, projectNavigationItem)
            }
            else -> {
                throw IllegalArgumentException("Unsupported content type : ${projectNavigationItem.displayMode}")
            }
        }
    }

    // For ProjectController: the screen shows its pages once started, and moves through them.
    /** Whether the top item's page is put in the container; the controller sets it when it starts. */
    var showFragment: Boolean = true

    override fun fragmentOf(item: ProjectNavigationItem): Pair<Fragment, String>? =
        if (showFragment) createFragment(item) to createFragmentTag(item) else null

    /** Each move shows its item on the screen's pages, then tells the screen the new stack. */
    override fun goTo(item: ProjectNavigationItem, mode: AnimationMode) {
        super.goTo(item, mode)
        nextItem?.bindItem(item, SlideDirection.RIGHT_SIDE)
        callbacks?.onNavigationUpdated(this.items)
    }

    /** An item put on the stack is shown as a move to it. */
    override fun push(item: ProjectNavigationItem) = goTo(item, AnimationMode.INSTANT)

    // For ProjectSearchCheck: back goes to the previous page.
    /** Goes back to the item under the top one; false at the root. */
    fun goBack(): Boolean {
        val previous = previous() ?: return false
        goTo(previous, AnimationMode.ANIMATE)
        return true
    }
}
