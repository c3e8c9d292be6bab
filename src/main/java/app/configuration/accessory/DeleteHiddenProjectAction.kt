package app.configuration.accessory

import io.reactivex.rxjava3.functions.Action

/**
 * Removes the hidden main project (the one the configurator keeps while a furniture is shown
 * outside any project of the user), so that a new one can take its place.
 */
class DeleteHiddenProjectAction(private val projectData: ProjectData) : Action {
    override fun run() {
        val store = projectData.projectQuery()
        val cursor = store.observeAllProjects()
        // The ids are read first so that the deletes do not run under the open cursor.
        val ids = ArrayList<Long>()
        while (cursor.moveToNext()) {
            ids.add(cursor.getLongOrZero(0))
        }
        for (id in ids) {
            val project = projectData.getProjectById(id) ?: continue
            store.deleteProject(project.id())
        }
    }
}
