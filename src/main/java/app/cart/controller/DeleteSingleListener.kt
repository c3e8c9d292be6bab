/*
 * Both listeners here are zero-argument functions returning a Disposable, meant to run once the
 * user confirms. Each hands a project list to deleteProjects, which deletes on an IO thread and
 * answers on the main thread. The single listener deletes the project fixed at construction. The
 * all listener reads the controller's full list only when it is invoked, so it covers whatever is
 * listed at confirmation.
 */
package app.cart.controller

import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import app.support.ErrorMapper
import com.talrerel.quadenix.core.common.data.refresh.Refreshable
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The confirmed removal of one project: deletes it from the local database off the main thread,
 * then shows the projects list again (or the error).
 */
class DeleteSingleListener(
    private val project: Project,
    private val controller: ProjectController,
) : () -> Disposable {
    override fun invoke(): Disposable = deleteProjects(listOf(project), controller)
}

/**
 * The confirmed removal of every listed project (the whole list, not the search results).
 */
class DeleteAllListener(private val controller: ProjectController) : () -> Disposable {
    /**
     * The list is copied, so the deletion works on a snapshot rather than on the controller's own
     * collection.
     */
    override fun invoke(): Disposable = deleteProjects(ArrayList(controller.getProjects(false)), controller)
}

/**
 * Deletes [projects] through the projects store (its `deleteProject` removes a project's row and
 * files), then refreshes [controller]'s list.
 */
internal fun deleteProjects(projects: List<Project>, controller: ProjectController): Disposable =
    Completable.fromAction {
        // The store is looked up inside the action, on the IO thread. A delete that throws stops
        // the loop, leaves the remaining projects, and goes to the error branch.
        val store = (DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData).projectQuery()
        for (project in projects) store.deleteProject(project.id())
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            // The list shown already is not shown again: its pages reload the projects.
            { controller.refresh(); if (controller.bound) controller.activity().refresh(Refreshable.PROJECTS) },
            { if (controller.bound) controller.activity().showError(ErrorMapper.fromThrowable(it, controller.activity())) },
        )
