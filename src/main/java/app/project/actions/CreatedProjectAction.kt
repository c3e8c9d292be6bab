/*
 * An RxJava Action takes no value at completion, so the callback gets the project held since
 * construction, not anything the write returns.
 */
package app.project.actions

import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Action

/**
 * Once the prepared copy of a project is written, hands it to the callback.
 */
class CreatedProjectAction(
    private val project: Project,
    private val callback: ProjectCallback<Project>
) : Action {
    override fun run() {
        callback.call(project)
    }
}
