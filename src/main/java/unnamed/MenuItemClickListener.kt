/*
 * Maps each project menu button index to one action on the menu. Three indexes set a creation
 * mode; the others hand the menu's current project to the projects controller to delete or empty.
 */
package unnamed

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu

/**
 * The buttons of the configurator's project menu ([ToolProjectMenu]), by [kind]: 0 and 4
 * duplicate the project, 2 saves the project being created, 3 starts a new one from scratch (the
 * menu's creation modes); 1 and 6 delete the project and 5 empties it, each after the projects
 * controller's confirmation.
 */
class MenuItemClickListener(private val kind: Int, private val menu: ToolProjectMenu) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The project is read at click time, so each button acts on whichever project the view
        // model holds then.
        val project = menu.projectViewModel.project
        when (kind) {
            // The creation-mode branches never touch projectController, so they work even while it
            // is null; only the delete and empty branches dereference it.
            0, 4 -> menu.setCreationMode(ToolProjectMenu.CreationMode.DUPLICATE)
            2 -> menu.setCreationMode(ToolProjectMenu.CreationMode.BASIC)
            3 -> menu.setCreationMode(ToolProjectMenu.CreationMode.FROM_SCRATCH)
            // The project open in the 3D view is in no list: no position.
            1, 6 -> menu.projectController!!.deleteProject(project, -1)
            // The emptied project stays open in the 3D view, so its recap may show.
            5 -> menu.projectController!!.emptyProject(project, true)
            else -> throw IllegalArgumentException("Unknown project menu item: $kind")
        }
    }
}
