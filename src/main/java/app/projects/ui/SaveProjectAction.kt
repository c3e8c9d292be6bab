/*
 * Copies the details form into the project and saves it. The name is set only if a NAME field is
 * registered, the customer and login fields go through ProjectFormFields.updateProjectTag, and
 * then the project service saves the project.
 */
package app.projects.ui

import android.widget.EditText
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import app.support.ProjectFormFields

class SaveProjectAction(val fragment: ProjectDetailsFragment) : (ProjectDetailsFragment.DetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsFragment.DetailsHolder) {
        val project = fragment.project
        val editTexts = holder.editTexts
        (editTexts[ProjectFormFields.InputField.NAME] as EditText?)?.let { project.setName(it.text.toString()) }
        ProjectFormFields.updateProjectTag(editTexts, ProjectFormFields.InputField.CUSTOMER, project)
        ProjectFormFields.updateProjectTag(editTexts, ProjectFormFields.InputField.LOGIN, project)
        // projectController must be set, or the !! throws and nothing is saved, even though the
        // project object already holds the edited values.
        fragment.projectController!!.projectService().saveProject(fragment.project)
    }
}
