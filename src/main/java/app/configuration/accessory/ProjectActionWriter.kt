/*
 * RxJava Action that hands the project to ProjectData.persistProject when run, so the write
 * happens on whatever thread runs the action.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Writes [project]'s edits to its row in the projects' database (its name, photo and tags: the
 * update path), leaving its configurations and saved-for-user state as stored.
 */
class ProjectActionWriter(
    private val projectData: ProjectData,
    private val project: Project
) : Action {
    override fun run() {
        projectData.persistProject(project)
    }
}
