/*
 * Creates or loads a project state for the chosen creation mode. It resets the menu, then fills a
 * fresh ProjectCreationInfo from the menu's current project and the holder's edit texts. The name
 * becomes the my_project string for FROM_SCRATCH, and otherwise the filled-in name. DUPLICATE adds
 * the copy suffix to that name. FROM_SCRATCH then goes to createFromState and every other mode to
 * loadState.
 */
package app.visualization.ar

import app.support.ProjectFormFields
import com.badlogic.gdx.utils.StringBuilder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.quadenix.android.optimumvariance.R
import app.project.state.ProjectCreationInfo

class ModeSetupAction(
    val menu: ToolProjectMenu,
    val mode: ToolProjectMenu.CreationMode
) : (ToolProjectMenu.MenuHolder) -> Unit {
    override fun invoke(receiver: ToolProjectMenu.MenuHolder) {
        menu.resetMenu()
        val projectFormFields = ProjectCreationInfo()
        val projectModified = menu.projectViewModel.project
        ProjectFormFields.applyTagChanges(
            projectFormFields,
            projectModified,
            receiver.editTexts
        )
        // This is libGDX's StringBuilder rather than Kotlin's; only append and toString are used
        // here.
        val projectName = StringBuilder()
        if (mode === ToolProjectMenu.CreationMode.FROM_SCRATCH) {
            projectName.append(zzds.d0(receiver, R.string.my_project))
        } else {
            projectName.append(projectFormFields.name)
        }
        // For DUPLICATE, a project named Kitchen becomes Kitchen, a space, then the
        // copy_parenthesis string; other modes keep the name unchanged.
        if (mode === ToolProjectMenu.CreationMode.DUPLICATE) {
            projectName
                .append(" ")
                .append(menu.getString(R.string.copy_parenthesis))
        }
        projectFormFields.name = projectName.toString()
        // Both branches pass the same view model and filled-in info and differ only in the service
        // method called.
        if (mode === ToolProjectMenu.CreationMode.FROM_SCRATCH) {
            menu.projectController!!.projectService().createFromState(
                menu.projectViewModel,
                projectFormFields
            )
        } else {
            menu.projectController!!.projectService().loadState(
                menu.projectViewModel,
                projectFormFields
            )
        }
    }
}
