package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Writes the configurations added to, modified in and removed from [project] to the projects'
 * database, then emits the project and completes. The project already holds the added and
 * modified configurations and no longer the removed ones, so saving it relinks its items.
 */
class SaveConfigurationsAction(
    private val projectData: ProjectData,
    private val removed: Collection<Configuration>,
    private val project: Project,
    private val added: Collection<Configuration>,
    private val modified: Collection<Configuration>
) : FlowableOnSubscribe<Project> {
    override fun subscribe(emitter: FlowableEmitter<Project>) {
        projectData.saveProject(project, false)
        emitter.onNext(project)
        emitter.onComplete()
    }
}
