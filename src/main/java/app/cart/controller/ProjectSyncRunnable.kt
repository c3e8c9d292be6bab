/*
 * Action that passes the synced projects and options to the recap view with two callbacks. The
 * first deletes the controller's cached file, if there is one. The trailing one saves a finished
 * project for each recap view the style store returns for these projects.
 */
package app.cart.controller

import app.analytics2.AppController
import app.analytics2.navigation.NavigationSection
import app.data.db.DataLayer
import app.documents.cache.DocumentCache
import com.talrerel.quadenix.core.datalayer.local.ProjectData
import app.search.panel.Action

internal class ProjectSyncRunnable(
    private val state: SyncState
) : Action {

    override fun run() {
        state.controller.recapView.showRecapCards(
            state.projects,
            state.options,
            {
                state.controller.cache.let { cache ->
                    cache.cachedFile?.let {
                        DocumentCache.deleteIfExists(it)
                        // Clearing the field after deletion means a repeated call finds null and
                        // does nothing.
                        cache.cachedFile = null
                    }
                }
            }
        ) {
            // saveForUser is true only when addToProjects is set and the session project is not
            // yet saved for the user. The session must be non-null here. With no recap views,
            // nothing is saved.
            state.controller.let { view ->
                state.options.addToProjects.let { addToProjects ->
                    AppController.styleStore.recapViewsFor(state.projects).forEach { recap ->
                        val saveForUser =
                            addToProjects && !view.session!!.project.isSavedForUser
                        (DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData)
                            .saveFinishedProject(
                                recap.project(),
                                view.session!!.project,
                                saveForUser
                            ).let { saved ->
                                if (view.showNotice) {
                                    // The projects section is tracked only when showNotice is set.
                                    // onProjectSaved receives every saved result either way.
                                    view.baseActivity.track(NavigationSection.PROJECTS)
                                }
                                view.onProjectSaved(saved)
                            }
                    }
                }
            }
        }
    }

}
