/*
 * An RxJava Consumer whose only effect is saved.copyIn(target), once for each emitted state.
 */
package app.project.actions

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Copies each saved state of a project (as the database returns it, with its ids) into the
 * project the caller holds.
 */
class ProjectCopier(private val target: Project) : Consumer<Project> {
    override fun accept(saved: Project) {
        saved.copyIn(target)
    }
}
