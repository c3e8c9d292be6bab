/*
 * FlowableOnSubscribe that saves the project through saveProject with its flag set to false, then
 * emits the same project object once.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Writes [project] to the projects' database, then emits it, with the ids the save gave it, and
 * completes. A failure of the save reaches the subscriber as the stream's error.
 */
class ProjectSaveFlowable(
    private val projectData: ProjectData,
    private val project: Project
) : FlowableOnSubscribe<Project> {
    override fun subscribe(emitter: FlowableEmitter<Project>) {
        projectData.saveProject(project, false)
        // The project is emitted only after the save returns, so a subscriber never sees it before
        // the write.
        emitter.onNext(project)
        emitter.onComplete()
    }
}
