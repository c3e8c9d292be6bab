/*
 * An RxJava Action run once when the save completes, taking no value; its single step marks
 * RefreshTarget.PROJECTS invalid through the app implementation.
 */
package app.project.actions

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Once every state of a saved project is written, has the project list read again.
 */
class ProjectSaveAction(private val project: Project) : Action {
    override fun run() {
        AppController.getAppImplementation().invalidate(RefreshTarget.PROJECTS)
    }
}
