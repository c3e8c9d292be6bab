/*
 * An RxJava Action run once when the save completes; its body is a single invalidation of
 * RefreshTarget.PROJECTS.
 */
package app.project.actions

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import io.reactivex.rxjava3.functions.Action

/**
 * Once a project is saved, has the project list read again.
 */
class NavigateAndRefresh(private val manager: ProjectManager) : Action {
    override fun run() {
        AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
    }
}
