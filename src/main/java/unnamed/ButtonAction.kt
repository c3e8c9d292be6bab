/*
 * A click handler for a project's detail buttons, with the action chosen by index at construction.
 * A click does nothing until the fragment has a project controller. An index other than 0 or 1
 * throws only when clicked.
 */
package unnamed

import android.view.View
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment

/**
 * The action buttons of a project's details: [caseIndex] 0 deletes the project (the screen asks
 * first), 1 opens it in 3D.
 */
class ButtonAction(private val caseIndex: Int, private val fragment: ProjectDetailsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val controller = fragment.projectController ?: return
        // Index 1 looks up the stored project by id and falls back to the fragment's own copy when
        // the store has none. DataLayer.instance must be set, or the !! throws.
        when (caseIndex) {
            0 -> controller.deleteProject(fragment.project, 0)
            // The project as stored now: the configurator may have changed it since the details read it.
            1 -> controller.executeSafely(
                (DataLayer.instance!!.get(DataLayer.DataType.PROJECTS) as ProjectData).getProjectById(fragment.project.id())
                    ?: fragment.project,
                0
            )
            else -> throw IllegalArgumentException("Unsupported project action : $caseIndex")
        }
    }
}
