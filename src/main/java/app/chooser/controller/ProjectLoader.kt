/*
 * Rx action that either reloads a pending session into the presenter or picks a project and loads
 * it into the chooser. When the parent holds a state, that state is loaded only if it differs from
 * both the model's current and saved sessions. Otherwise the project with the parent's id is read
 * from the data layer, and the first row of a project query is the fallback.
 */
package app.chooser.controller

import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Reloads the pending session into the presenter, or loads the requested project
 * (falling back to the first stored one) into the chooser.
 */
internal class ProjectLoader(private val parent: ScreenshotIndexCapture) : Action {
    override fun run() {
        val currentState = parent.state
        if (currentState != null) {
            // A state equal to either session is left alone, so the presenter does not load it
            // again.
            if (currentState != parent.chooser.model.currentSession && currentState != parent.chooser.model.savedSession) {
                parent.chooser.presenter.loadSession(currentState)
            }
        } else {
            var loadedProject: Project? = null
            val projectId = parent.projectId
            // find project
            if (projectId != null) {
                loadedProject = (DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData)
                    .getProjectById(projectId.toLong())
            }
            // Reached both when no id was given and when the id matched no stored project.
            if (loadedProject == null) {
                // fall back to first project
                val projectData = DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData
                projectData.projectQuery.query(false, true, null, null).use { cursor ->
                    if (cursor.moveToNext()) {
                        val project = (DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData)
                            .readProject(cursor, true)
                        if (project != null) {
                            // The project is filled before it is loaded, and a null read leaves
                            // nothing to load.
                            projectData.fillProjects(listOf(project))
                        }
                        loadedProject = project
                    }
                }
            }

            if (loadedProject != null) {
                parent.chooser.loadProject(loadedProject)
            }
        }
    }
}
