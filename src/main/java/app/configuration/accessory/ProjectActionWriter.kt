package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Writes [project] to the projects' database as it is: its saved-for-user state is left as the
 * project holds it.
 */
class ProjectActionWriter(
    private val projectData: ProjectData,
    private val project: Project
) : Action {
    override fun run() {
        projectData.saveProject(project, false)
    }
}
