/*
 * Saves the projects behind cart recap views and adds their items as cart rows, all inside one
 * transaction. Each group with items first has its project saved, so the ids the cart rows point
 * to exist. It then gets one batch insert, whose returned ids are written back onto the views. The
 * callable returns the project produced by the last group's saveFinishedProject call.
 */
package app.cart.store

import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.configuration.accessory.ProjectData
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import java.util.concurrent.Callable

internal class RecapProjectCallable<V>(
    private val cartTable: CartTable,
    private val recapViews: List<RecapViewsByProject>,
    private val project: Project?,
    private val replace: Boolean
) : Callable<Project?> {
    override fun call(): Project? {
        // Stays null when recapViews is empty or when every group has no items.
        var result: Project? = null
        cartTable.runInTransaction {
            for (projectRecapViews in recapViews) {
                val recapProject: Project = projectRecapViews.project()
                val items: List<ProjectRecapView> = projectRecapViews.items()
                // Empty groups are skipped entirely, so their project is not saved.
                if (items.isEmpty()) {
                    continue
                }
                (DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData)
                    .saveProject(recapProject, false, false)
                result = (DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData)
                    .saveFinishedProject(recapProject, project, replace)
                val cartIds: List<Number> = cartTable.database.insertRows(
                    mutableListOf<TableBatch>().apply {
                        add(TableBatch("cart",
                            items.map { view ->
                                ContentValueMaps().apply {
                                    // Take the id of the matching configuration saved in the project
                                    view.configuration.id = recapProject.getConfiguration(
                                        view.configuration.instanceId(), true
                                    )!!.id
                                    // The view's configuration id is replaced as a side effect.
                                    // The !! above throws when the saved project has no
                                    // configuration for the view's instance id.
                                    putLong("configuration_id", view.configuration.id)
                                    putInteger("similarity_hashcode", view.hashCode())
                                    putInteger("quantity", view.quantity)
                                    putLong(
                                        "linked_project",
                                        recapProject.id()
                                    )
                                }
                            }
                        ))
                    }
                )
                // Relies on insertRows returning ids in row order: items [a, b] with ids [12, 13]
                // give a.id = 12 and b.id = 13.
                for (index in items.indices) {
                    items[index].id = cartIds[index].toLong()
                }
            }
        }
        return result
    }
}
