/*
 * FlowableOnSubscribe that saves the project, then emits its id once.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Stores a newly made [project] as a project of the user, then emits the id the database gave it
 * and completes.
 */
class CreateProjectFlowable(
    private val projectData: ProjectData,
    private val project: Project
) : FlowableOnSubscribe<Long> {
    override fun subscribe(emitter: FlowableEmitter<Long>) {
        projectData.saveProject(project, true)
        // The id is read only after saveProject returns. If the save throws, Flowable.create turns
        // the throw into the stream's error and no id is emitted.
        emitter.onNext(project.id())
        emitter.onComplete()
    }
}
