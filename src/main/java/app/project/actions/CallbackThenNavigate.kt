/*
 * As an RxJava Consumer it runs once per emitted project. The copy into savedProject comes first,
 * so the held project is already updated when the callback gets the saved one.
 */
package app.project.actions

import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Keeps each saved state of a project in [savedProject] and hands it to the callback.
 */
class CallbackThenNavigate(
    private val callback: ProjectCallback<Project>,
    private val savedProject: Project
) : Consumer<Project> {
    override fun accept(saved: Project) {
        saved.copyIn(savedProject)
        callback.call(saved)
    }
}
