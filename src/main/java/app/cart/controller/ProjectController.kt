/*
 * Drives the project pages: it puts a project fragment factory on the search provider, loads
 * projects or search results into two lists, and sets the bottom bar's Back, Delete, Search and
 * Sort buttons from the page on top and from those lists. Pages join as PageActions or
 * ProjectSelection listeners through onItemChanged and leave through onItemSelected. Finished
 * loads are reported to the ProjectSelection listeners, and sort or search clicks go to the
 * PageActions listeners. Deleting one project, deleting all and emptying each go through a
 * confirmation dialog, and the pending project waits in selectedProject or projectToEmpty until
 * that dialog's listener acts on it.
 */
package app.cart.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.analytics2.AppController
import app.configuration.accessory.ProjectData
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import app.crash.report.ProjectLogger
import app.data.db.DataLayer
import app.dialogs.BaseAlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.support.ErrorMapper
import app.search.panel.PageActions
import app.search.panel.ProjectNavigation
import app.search.panel.ProjectSelection
import app.search.panel.SearchPanel.SearchHolder
import app.search.panel.ScreenHost.Destination
import app.navigation.NavigationFragmentFactory
import app.navigation.projects.ProjectFragmentFactory
import app.project.actions.ProjectService
import app.project.actions.ProjectManager.ProjectAction
import app.configurator.load.ConfiguratorLoader.loadProject
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import java.util.ArrayList
import java.util.HashSet

class ProjectController(
    screenHost: Destination,
) : BaseNavigation<ProjectNavigationItem, ProjectNavigation.Action>(screenHost),
    ProjectNavigation {
    /**
     * One tag per kind of confirmation dialog, so onStart and onCreate can find this controller's
     * open dialogs in the fragment manager.
     */
    private enum class DialogTag {
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY,
        ;

        /**
         * Passes the string built from the entry name, for example
         * "ProjectControllerDialog-EMPTY", to uniqueTag, so the same entry always gives the same
         * tag for the same controller.
         */
        fun tag(controller: BaseController): String = controller.uniqueTag("ProjectControllerDialog-$name")
    }

    /**
     * Last finished load of the full list; setSearchVisible(false) replaces it as a whole on
     * completion.
     */
    private var projects: Collection<Project> = ArrayList<Project>()
    /**
     * Last finished search load; for an inactive search it is set to an empty list.
     */
    private var searchResults: Collection<Project> = ArrayList<Project>()
    private val listeners3 = Listeners()
    /**
     * Project waiting for the single-delete confirmation; set by deleteProject, cleared on Cancel
     * and by restoreState2.
     */
    private var selectedProject: Project? = null
    /**
     * Copy of the project to empty, paired with the option from emptyProject, read by
     * emptyListener on confirmation.
     */
    private var projectToEmpty: Pair2<Project, Boolean>? = null

    override fun projectService(): ProjectService = AppController.projectService()

    override fun showContainer() {
        searchProvider().navigation = ProjectFragmentFactory(
            R.id.fragment_project_container,
            this,
            this,
            destination,
        )
    }

    /**
     * Closes any of the three confirmation dialogs still showing when the controller starts, so no
     * dialog stays up without its pending project.
     */
    override fun onStart() {
        searchProvider().navigation?.showFragment = true
        val deleteDialog: DialogFragment? = activity().supportFragmentManager.findFragmentByTag(DialogTag.DELETE_ALL.tag(this)) as ConfirmationDialog?
        if (null != deleteDialog) {
            deleteDialog.dismiss()
        }
        val removeDialog: DialogFragment? = activity().supportFragmentManager.findFragmentByTag(DialogTag.DELETE_SINGLE.tag(this)) as ConfirmationDialog?
        if (null != removeDialog) {
            removeDialog.dismiss()
        }
        val emptyDialog: DialogFragment? = activity().supportFragmentManager.findFragmentByTag(DialogTag.EMPTY.tag(this)) as ConfirmationDialog?
        if (null != emptyDialog) {
            emptyDialog.dismiss()
        }
    }

    /**
     * Clears the positive listener of any tagged dialog the fragment manager still holds before
     * the base setup runs, so pressing OK on such a dialog starts no action.
     */
    override fun onCreate() {
        for (dialogTag in DialogTag.values()) {
            val dialog = activity().supportFragmentManager
                .findFragmentByTag(dialogTag.tag(this)) as BaseAlertDialogFragment?
            dialog?.positiveListener = null
        }
        super.onCreate()
    }

    /**
     * Example: PROJECT_LIST with three projects hides Back, shows Delete, and shows Search and
     * Sort if their flags are on. SEARCH_RESULT with no results shows Back, hides Delete and Sort,
     * and shows Search (as selected) if enabled. SINGLE_PROJECT hides everything except Back.
     */
    override fun updateMenuState(item: ProjectNavigationItem) {
        if (!active) {
            return
        }

        val mode = item.displayMode
        val isProjectList = mode == ProjectNavigationItem.DisplayMode.PROJECT_LIST
        val isSearchResult = mode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT
        // True only when the list belonging to the current mode has items; SINGLE_PROJECT always
        // gives false.
        val hasProjects = (isProjectList && projects.isNotEmpty()) || (isSearchResult && searchResults.isNotEmpty())
        searchProvider().buttonStates.setVisible(ProjectNavigation.Action.BACK, mode != ProjectNavigationItem.DisplayMode.PROJECT_LIST)
        searchProvider().buttonStates.setVisible(ProjectNavigation.Action.DELETE, isProjectList && hasProjects)
        searchProvider().buttonStates.setVisible(ProjectNavigation.Action.SEARCH, consumeAction(ProjectNavigation.Action.SEARCH) && (isSearchResult || hasProjects))
        searchProvider().buttonStates.setSelected(ProjectNavigation.Action.SEARCH, item.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
        // Uses a non-short-circuit and, so both sides are evaluated.
        searchProvider().buttonStates.setVisible(ProjectNavigation.Action.SORT, consumeAction(ProjectNavigation.Action.SORT) and hasProjects)
    }

    /**
     * A page can be both kinds of listener; sets ignore repeated registration of the same page.
     */
    override fun onItemChanged(item: Any?) {
        if (item is PageActions) {
            listeners3.buttons.add(item)
        }
        if (item is ProjectSelection) {
            listeners3.projects.add(item)
        }
        super.onItemChanged(item)
    }

    override fun onItemSelected(item: Any?) {
        listeners3.buttons.remove(item)
        listeners3.projects.remove(item)
        super.onItemSelected(item)
    }

    /**
     * Only opens the dialog; the project is emptied in emptyListener once the user confirms.
     */
    override fun emptyProject(project: Project, option: Boolean) {
        this.projectToEmpty = Pair2(project.copy(), option)
        val dialog = ConfirmationDialog.create(
            true,
            zzds.c0(this, R.string.empty),
            zzds.c0(this, R.string.sentence_empty_project_warning),
            zzds.c0(this, R.string.empty),
        )
        dialog.positiveListener = emptyListener
        dialog.show(activity().supportFragmentManager, DialogTag.EMPTY.tag(this))
    }

    /**
     * The position is not used; only the project is remembered for deleteSingleListener.
     */
    override fun deleteProject(project: Project, position: Int) {
        selectedProject = project
        val dialog = ConfirmationDialog.create(
            true,
            zzds.c0(this, R.string.delete),
            zzds.c0(this, R.string.sentence_delete_project_warning),
            zzds.c0(this, R.string.delete),
        )
        dialog.positiveListener = deleteSingleListener
        dialog.show(activity().supportFragmentManager, DialogTag.DELETE_SINGLE.tag(this))
    }

    override fun deleteAllProjects() {
        val dialog = ConfirmationDialog.create(
            true,
            zzds.c0(this, R.string.delete),
            zzds.c0(this, R.string.delete_all_project_confirmation),
            zzds.c0(this, R.string.delete),
        )
        dialog.positiveListener = deleteAllListener
        dialog.show(activity().supportFragmentManager, DialogTag.DELETE_ALL.tag(this))
    }

    /**
     * Ignored when the controller is inactive or its activity is gone; otherwise pushes a
     * single-project page for the project's id.
     */
    override fun openProject(project: Project, position: Int) {
        if (!active || activity().isActivityGone()) {
            return
        }

        searchProvider().navigation?.navigateTo(
            ProjectNavigationItem(ProjectNavigationItem.DisplayMode.SINGLE_PROJECT, project.id()),
        )
    }

    /**
     * Refreshing means navigating to a new project-list page rather than reloading in place.
     */
    override fun refresh() {
        if (!active || activity().isActivityGone()) {
            return
        }

        searchProvider().navigation?.navigateTo(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST))
    }

    /**
     * The search flag picks which of the two cached lists is returned; neither is reloaded here.
     */
    override fun getProjects(isSearching: Boolean): Collection<Project> = if (isSearching) searchResults else projects

    /**
     * Nothing is written in saveState2, so after a restore there is no pending project for any
     * dialog.
     */
    override fun restoreState2(bundle: Bundle) {
        selectedProject = null
        projectToEmpty = null
    }

    override fun saveState2(bundle: Bundle) {
    }

    // The bottom bar's Back goes back in the projects' navigation, its Delete asks to delete them all.
    override fun onButtonClick(button: ProjectNavigation.Action) {
        when (button) {
            ProjectNavigation.Action.BACK -> goBack()
            ProjectNavigation.Action.DELETE -> deleteAllProjects()
            else -> {}
        }
    }

    /**
     * Sorting is not offered on a single project's page; otherwise every registered page is asked
     * to show its sort UI.
     */
    override fun onSortClicked(origin: ProjectNavigationItem) {
        if (!active || activity().isActivityGone() || origin.displayMode == ProjectNavigationItem.DisplayMode.SINGLE_PROJECT) {
            return
        }

        for (listener in listeners3.buttons) {
            listener.showSort()
        }
    }

    override fun onSearchClicked(origin: ProjectNavigationItem) {
        if (!active || activity().isActivityGone()) {
            return
        }

        // While on the results page, a click asks the pages to show the search input; from any
        // other page it opens the results page instead, or does nothing if there is no navigation.
        if (origin.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT) {
            for (listener in listeners3.buttons) {
                listener.showSearch()
            }
        } else {
            val navigation = searchProvider().navigation
                ?: return
            navigation.navigateTo(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.SEARCH_RESULT))
        }
    }

    /**
     * The two resource flags switch search and sort on or off; every other action is always
     * allowed.
     */
    override fun consumeAction(button: ProjectNavigation.Action): Boolean =
        when (button) {
            ProjectNavigation.Action.SEARCH -> getBoolean(R.bool.enable_project_search)
            ProjectNavigation.Action.SORT -> getBoolean(R.bool.enable_project_sort)

            else -> true
        }

    /**
     * Collects every emitted project into a fresh list, and only on completion swaps it into
     * searchResults or projects, so an error leaves the previous list in place. Example: with an
     * inactive search the stream is empty, completes at once, and searchResults becomes an empty
     * list.
     */
    override fun setSearchVisible(isSearchVisible: Boolean) {
        val loadedProjects = ArrayList<Project>()
        val search: Flowable<Project>
        if (isSearchVisible) {
            // Requires the provider to hold a search, which must be a ProjectSearch.
            val currentSearch: Search<*> = searchProvider().search!!
            val activated = (currentSearch as ProjectSearch).isActivated
            search = if (activated) {
                (DataLayer.instance!!
                    .get(DataLayer.DataType.PROJECTS) as ProjectData)
                    .streamProjects(true, searchProvider().search as ProjectSearch)
            } else {
                Flowable.empty()
            }
        } else {
            search = (DataLayer.instance!!
                .get(DataLayer.DataType.PROJECTS) as ProjectData)
                .streamProjects(true, null)
        }
        helper.start(LoadMode.DATA) {
            search
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { project ->
                        loadedProjects.add(project)
                    },
                    {
                        activity().showError(ErrorMapper.fromThrowable(it, activity()))
                        // Iterates over a copy so a listener that unregisters during the call does
                        // not disturb the loop.
                        for (listener in listeners3.projects.toList()) listener.showError()
                    },
                    {
                        if (isSearchVisible) {
                            searchResults = loadedProjects
                        } else {
                            projects = loadedProjects
                        }
                        // The pages showing the projects list show the loaded one, and the buttons
                        // follow what is loaded (delete, sort and search need projects).
                        for (listener in listeners3.projects.toList()) listener.setLoading(isSearchVisible)
                        // Re-runs the navigation update with the current items so the buttons
                        // reflect the new list sizes.
                        searchProvider().navigation?.let { onNavigationUpdated(it.items) }
                    },
                )
        }
    }

    /**
     * Casts controller; createController returns a ProjectNavigation.SearchProvider, which is the
     * type this expects.
     */
    override fun searchProvider(): ProjectNavigation.SearchProvider =
        controller as ProjectNavigation.SearchProvider

    override fun createController(): SearchHolder<ProjectNavigationItem, ProjectNavigation.Action, ProjectSearch> =
        ProjectNavigation.SearchProvider()

    /**
     * Loads the project through loadProject; its error consumer sends the project's log lines to
     * the crash logs and then reports the error to the activity as DISPLAYED.
     */
    override fun executeSafely(project: Project, position: Int) {
        loadProject(
            helper,
            Consumer<Throwable> { throwable ->
                val activity = activity()
                // Built before the logging so the report carries the original throwable whatever
                // happens below.
                val report = ReportConfig(ReportType.DISPLAYED, throwable)
                // ProjectLogger is used as a function that appends the project's lines to the list
                // it is given.
                val collector: (ArrayList<String>) -> Unit = ProjectLogger(project)
                // Logging for the crash reporter must not keep the error from being shown.
                try {
                    val lines = ArrayList<String>()
                    collector(lines)
                    AppController.getAppImplementation().sendCrashLogs(lines)
                } catch (e: Throwable) {
                }
                activity.reportError(report)
            },
            project,
        )
    }

    override fun showFragment(openingMode: BaseFragment.OpeningMode) {
        // Opens the search with -1 as its first argument in the activity's own fragment manager.
        openSearch(-1, openingMode, activity().supportFragmentManager)
    }

    override fun showFragmentIn(openingMode: BaseFragment.OpeningMode, manager: FragmentManager?) {
        // Falls back to the activity's fragment manager when no manager is passed.
        openSearch(-1, openingMode, manager ?: activity().supportFragmentManager)
    }

    /**
     * Confirming starts the REMOVE action with a DeleteAllListener for this controller; Cancel
     * does nothing and any other button is only logged.
     */
    private val deleteAllListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    helper.start(ProjectAction.REMOVE, DeleteAllListener(this))
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                }

                else -> Log.i("ProjectController", "Empty dialog button not handled.")
            }
        }

    /**
     * Confirming removes selectedProject if one is set; Cancel forgets it.
     */
    private val deleteSingleListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val project = selectedProject
                    if (null != project) {
                        helper.start(
                            ProjectAction.REMOVE,
                            DeleteSingleListener(
                                project,
                                this@ProjectController,
                            ),
                        )
                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> selectedProject = null
                else -> Log.i("ProjectController", "Empty dialog button not handled.")
            }
        }

    /**
     * Confirming saves the stored copy with its option through the project service; Cancel drops
     * it. The pending value is not cleared after a confirmed save.
     */
    private val emptyListener: (DialogInterface, Int) -> Unit =
        { _: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (null != projectToEmpty) {
                        AppController.projectService().saveEmptied(
                            projectToEmpty!!.first,
                            projectToEmpty!!.second,
                        )
                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
                else -> Log.i("ProjectController", "Empty dialog button not handled.")
            }
        }

    /**
     * Pages currently registered with this controller, split by the interface they implement.
     */
    private class Listeners {
        val buttons = HashSet<PageActions>()
        val projects = HashSet<ProjectSelection>()
    }

    /**
     * Key passed to helper.start for project loads.
     */
    private enum class LoadMode {
        DATA,
    }

    // For BaseNavigation: the pages' stack is the search provider's, and its top sets the buttons.
    override fun navigation(): NavigationFragmentFactory<ProjectNavigationItem>? = searchProvider().navigation

    /**
     * Every navigation item given here must be a ProjectNavigationItem, or the cast throws.
     */
    override fun updateButtons(navigationItem: NavigationFragmentFactory.NavigationItem) {
        updateMenuState(navigationItem as ProjectNavigationItem)
    }
}
