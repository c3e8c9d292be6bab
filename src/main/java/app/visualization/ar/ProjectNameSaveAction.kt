package app.visualization.ar

import app.analytics2.AppController
import app.project.state.ProjectCreationInfo
import app.support.ProjectFormFields
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

/**
 * Saves edited project fields only when edition is allowed and the menu is in an edition type.
 */
class ProjectNameSaveAction(
    private val toolProjectMenu: ToolProjectMenu
) : (ToolProjectMenu.MenuHolder) -> Unit {

    override fun invoke(holder: ToolProjectMenu.MenuHolder) {
        if (AppController.interfaceStore.isEditionAllowed() &&
            ToolProjectMenu.getMenuTypeOf(toolProjectMenu).isEdition
        ) {
            // A fresh creation info collects the tag changes from the edit texts against the
            // current project.
            val info = ProjectCreationInfo()
            ProjectFormFields.applyTagChanges(
                info,
                ToolProjectMenu.getProjectViewModel(toolProjectMenu).project,
                holder.editTexts
            )
            // Nothing is written back unless the collected info reports itself new; then name,
            // customer and login tags are replaced and the filter menu is re-applied.
            if (info.isNew) {
                ToolProjectMenu.getProjectViewModel(toolProjectMenu).project.setName(info.name)
                ToolProjectMenu.getProjectViewModel(toolProjectMenu).project
                    .replaceUniqueTagOfCategory(
                        info.customerNameTag,
                        LocalTag.ProjectTagCategory.CUSTOMER_NAME
                    )
                ToolProjectMenu.getProjectViewModel(toolProjectMenu).project
                    .replaceUniqueTagOfCategory(
                        info.userLoginTag,
                        LocalTag.ProjectTagCategory.USER_LOGIN
                    )
                // Requires the project controller to be set, otherwise this throws.
                toolProjectMenu.projectController!!.getFilterMenu().applyProject(
                    ToolProjectMenu.getProjectViewModel(toolProjectMenu).project
                )
            }
        }
    }
}
