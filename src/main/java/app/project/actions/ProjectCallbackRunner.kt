/*
 * An RxJava Action receives no value, so the callback gets the same object held since construction
 * rather than a copy.
 */
package app.project.actions

import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Once a project is stored, hands it (with the id the database gave it) to the callback.
 */
class ProjectCallbackRunner(
    private val callback: ProjectCallback<Project>,
    private val project: Project
) : Action {
    override fun run() {
        callback.call(project)
    }
}
