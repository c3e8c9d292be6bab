/*
 * Whatever project it is called with, its one effect is marking RefreshTarget.PROJECTS invalid
 * through the app implementation, the same step as this package's refresh actions.
 */
package app.project.actions

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project

/**
 * Once a project made from a configuration session is shown, has the project list read again so
 * it lists the new project.
 */
class CreatedStateCallback(private val owner: ProjectCallback<Project>) : ProjectCallback<Project> {
    override fun call(value: Project) {
        AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
    }
}
