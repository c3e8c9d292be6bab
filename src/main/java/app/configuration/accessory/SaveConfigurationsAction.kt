/*
 * FlowableOnSubscribe that rewrites a project's configuration links in one transaction, then emits
 * the project once.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Writes the configurations added to, modified in and removed from [project] to the project's own
 * row in the projects' database, then emits the project and completes. The project already holds
 * the added and modified configurations and no longer the removed ones, so its row's links are
 * replaced by rows of its configurations as they stand.
 */
class SaveConfigurationsAction(
    private val projectData: ProjectData,
    private val removed: Collection<Configuration>,
    private val project: Project,
    private val added: Collection<Configuration>,
    private val modified: Collection<Configuration>
) : FlowableOnSubscribe<Project> {
    override fun subscribe(emitter: FlowableEmitter<Project>) {
        // Not saveProject, which inserts a new row. The configurator's project keeps the ids its
        // configurations were opened with, so the old links are found by the project's id; one
        // transaction, as two changes in a row are saved side by side.
        val store = projectData.projectQuery()
        // The configuration DAO inserts each configuration, and the ids it returns become the
        // project's new items.
        val configurations = projectData.configurationData.configurationDao()
        projectData.entity.provider.getPreferences().runInTransaction {
            store.removeProjectItems(project.id(), emptyList())
            // There is one insert for each basic configuration, in the project's order: a project
            // with three basic configurations gets three new configuration rows and three links.
            store.addProjectItems(project.id(), project.basicConfigurations().map { configurations.insertConfiguration(it) })
        }
        // This is reached only when the transaction returned. An exception thrown inside it leaves
        // subscribe, and Flowable.create turns it into the stream's error.
        emitter.onNext(project)
        emitter.onComplete()
    }
}
