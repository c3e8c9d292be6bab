/*
 * Saves edits from the project menu's text fields back to the current project. It runs only when
 * the version cache reports projects enabled and the menu type is an edition. The form fields are
 * read into a fresh ProjectCreationInfo. Only when that info reports isNew are the name, the
 * customer name tag and the user login tag written to the project, and the project saved.
 */
package app.visualization.ar

import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import app.project.state.ProjectCreationInfo
import app.support.ProjectFormFields
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

class ProjectNameSaveAction(
    private val toolProjectMenu: ToolProjectMenu
) : (ToolProjectMenu.MenuHolder) -> Unit {

    override fun invoke(holder: ToolProjectMenu.MenuHolder) {
        // DataLayer.instance must be non-null and its VERSION entry a VersionCache, or this line
        // throws.
        if ((DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).areProjectsEnabled() &&
            toolProjectMenu.menuType.isEdition
        ) {
            val info = ProjectCreationInfo()
            ProjectFormFields.applyTagChanges(
                info,
                toolProjectMenu.projectViewModel.project,
                holder.editTexts
            )
            if (info.isNew) {
                toolProjectMenu.projectViewModel.project.setName(info.name)
                // replaceUniqueTagOfCategory is applied per category, so the customer name and
                // user login tags are handled independently.
                toolProjectMenu.projectViewModel.project
                    .replaceUniqueTagOfCategory(
                        info.customerNameTag,
                        LocalTag.ProjectTagCategory.CUSTOMER_NAME
                    )
                toolProjectMenu.projectViewModel.project
                    .replaceUniqueTagOfCategory(
                        info.userLoginTag,
                        LocalTag.ProjectTagCategory.USER_LOGIN
                    )
                // projectController must be non-null here, or the assertion throws before the
                // save.
                toolProjectMenu.projectController!!.projectService().saveProject(
                    toolProjectMenu.projectViewModel.project
                )
            }
        }
    }
}
