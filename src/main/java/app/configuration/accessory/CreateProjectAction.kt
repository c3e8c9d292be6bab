/*
 * RxJava Action that runs ProjectData.saveProject on the project with its flag set to true and
 * yields no value. CreateProjectFlowable does the same save but emits the id.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Stores a newly made [project] as a project of the user (the same save as a new finished
 * project's copy in [ProjectData.saveFinishedProject]).
 */
class CreateProjectAction(
    private val projectData: ProjectData,
    private val project: Project
) : Action {
    override fun run() {
        projectData.saveProject(project, true)
    }
}
