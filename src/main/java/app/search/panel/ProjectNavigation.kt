/*
 * The projects screen's controller, seen as a SearchPanel over ProjectNavigationItem pages with
 * Action buttons and as a listener for project rows. Its nested SearchProvider holds the state.
 * Setting its navigation also makes it the holder's itemsProvider, so the page stack and the
 * panel's items are one object; history and rules are aliases under the names pages read. The
 * default methods derive from that state. isDisplayed and canGoBack look at the navigation's top
 * page and back stack, and a missing navigation counts as nothing shown and no way back.
 */
package app.search.panel

import androidx.fragment.app.FragmentManager
import app.home.listener.ProjectListener2
import app.navigation.projects.ProjectFragmentFactory
import app.project.actions.ProjectService
import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * The projects screen (`ProjectController`) as its pages see it: the list of projects and the
 * search results, the project opened in its details, and the bottom buttons ([Action]) whose
 * states follow the page on top of the screen's navigation.
 */
interface ProjectNavigation : SearchPanel<ProjectNavigationItem, ProjectNavigation.Action>, ProjectListener2 {
    /** The bottom buttons of the projects pages. */
    enum class Action {
        BACK,
        DELETE,
        SORT,
        SEARCH,
    }

    /**
     * The screen's state: its navigation (the pages' stack), the project search and the
     * buttons' states.
     */
    class SearchProvider : SearchPanel.SearchHolder<ProjectNavigationItem, Action, ProjectSearch>() {
        // The pages read the same stack as the holder's items provider.
        var navigation: ProjectFragmentFactory? = null
            set(value) {
                // Assigning null keeps the previous itemsProvider. Only a non-null navigation
                // replaces it, so clearing navigation does not detach the holder's items.
                field = value
                if (value != null) itemsProvider = value
            }

        /** The pages' stack, as the pages go back through it. */
        val history: ProjectFragmentFactory?
            get() = navigation

        /** The buttons' states under the name the pages read them by. */
        val rules: SearchPanel.ButtonStates<Action>
            get() = buttonStates

        // Every field the search pages may show; those a page leaves out stay empty, so inactive.
        override fun createSearch(): ProjectSearch = ProjectSearch(
            listOf(
                ProjectField(SearchField.NAME, FieldType.TEXT, FieldSearchType.SIMPLE),
                ProjectField(SearchField.PRICE, FieldType.NUMERIC, FieldSearchType.MINMAX),
                ProjectField(SearchField.CUSTOMER, FieldType.TEXT, FieldSearchType.SIMPLE),
                ProjectField(SearchField.USER_LOGIN, FieldType.TEXT, FieldSearchType.SIMPLE),
                ProjectField(SearchField.CUSTOM_TAGS, FieldType.TEXT, FieldSearchType.SIMPLE),
            ),
        )
    }

    /**
     * Pages reach project operations through this service; none of this interface's default
     * methods call it.
     */
    fun projectService(): ProjectService

    /**
     * Should return the same holder on every call, since the searchProvider property and every
     * default method read navigation from it anew each time.
     */
    fun searchProvider(): SearchProvider

    /** The screen's state, as the pages name it. */
    val searchProvider: SearchProvider
        get() = searchProvider()

    /** Sets the buttons for [item], the page now on top. */
    fun updateMenuState(item: ProjectNavigationItem)

    /** Asks to empty [project] of its furniture ([option]: the recap stays openable). */
    fun emptyProject(project: Project, option: Boolean)

    /** Asks to delete [project], the row at [position]. */
    fun deleteProject(project: Project, position: Int)

    /**
     * Unlike deleteProject, it takes no project or row position.
     */
    fun deleteAllProjects()

    /** Opens the details of [project]. */
    fun openProject(project: Project, position: Int)

    /** Shows the projects list again (after a change of the projects). */
    fun refresh()

    /** The projects loaded last: the search results when [isSearching], else the whole list. */
    fun getProjects(isSearching: Boolean): Collection<Project>

    /** Loads the search results ([isSearchVisible]) or the whole list of projects. */
    fun setSearchVisible(isSearchVisible: Boolean)

    /**
     * origin is the page whose sort button was clicked.
     */
    fun onSortClicked(origin: ProjectNavigationItem)

    /**
     * origin is the page whose search button was clicked.
     */
    fun onSearchClicked(origin: ProjectNavigationItem)

    /** Whether the app offers [button] (sort and search can be turned off). */
    fun consumeAction(button: Action): Boolean

    /** Opens [project] in 3D. */
    fun executeSafely(project: Project, position: Int)

    /**
     * Shows the screen's fragment in openingMode, with a manager the implementation chooses.
     */
    fun showFragment(openingMode: BaseFragment.OpeningMode)

    /**
     * Like showFragment, but the caller gives the FragmentManager, which may be null.
     */
    fun showFragmentIn(openingMode: BaseFragment.OpeningMode, manager: FragmentManager?)

    /** Called when the hosting activity is created, before its pages are restored. */
    fun onCreate() {}

    /** Registers a page of the screen (see [onItemChanged]). */
    fun addListener(listener: Any?) = onItemChanged(listener)

    /** Whether the screen shows a page already. */
    fun isDisplayed(): Boolean = searchProvider().navigation?.top() != null

    /** Whether the navigation has a page to go back to. */
    fun canGoBack(): Boolean = searchProvider().navigation?.canGoBack() ?: false

    /**
     * Puts the projects list on a navigation that has no page yet, for a page attached in
     * [openingMode].
     */
    fun replaceFragment(openingMode: BaseFragment.OpeningMode) {
        // With no navigation there is nothing to fill, so the call does nothing.
        val navigation = searchProvider().navigation ?: return
        // Only an empty stack gets the list, so a page already on top is never replaced.
        if (navigation.top() == null) {
            // The list page becomes the only item, with no slide animation. openingMode is not
            // read by this default.
            navigation.replaceItems(listOf(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST)), AnimationMode.INSTANT, false)
        }
    }

    // A row's buttons: the row itself opens the details, its 3D button opens it in 3D.
    override fun onProjectEditionRequested(project: Project, position: Int) = openProject(project, position)

    override fun onProjectVisualizationRequested(project: Project, position: Int) = executeSafely(project, position)

    /**
     * The row's remove button passes the row position along, so deleteProject knows which row is
     * affected.
     */
    override fun onProjectRemoveRequested(project: Project, position: Int) = deleteProject(project, position)
}
