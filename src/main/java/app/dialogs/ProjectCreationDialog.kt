/*
 * Shows a non-cancelable form for a project's fields and, on confirm, collects the edits into a
 * ProjectCreationInfo for a listener. The project arrives serialized in the arguments from
 * newInstance and is read lazily through project. configureBuilder fills inputs with one EditText
 * per form field and starts a tag suggestion loader over them. canConfirm later reads those same
 * inputs, so the builder must have run first, and setListener must be called before confirming.
 */
package app.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks
import app.callbacks.ProjectCreationListener
import app.project.state.ProjectCreationInfo
import app.support.LocalTagsLoader
import app.support.ProjectFormFields
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectCreationDialog : BaseAlertDialogFragment() {
    /**
     * The project is deserialized on first access only, so later reads of project return the same
     * object.
     */
    val projectLazy = lazy { arguments!!.getSerializable("PROJECT_CREATION_PROJECT_KEY") as Project }
    val inputs = HashMap<ProjectFormFields.InputField, EditText>()
    private var listener: ProjectCreationListener? = null

    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        isCancelable = false
        val dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_project_creation, null, false) as ViewGroup
        ProjectFormFields.addProjectFields(project, inputs, dialogView, true)

        // Feeds tag suggestions into the tag inputs
        subscriptions.subscribe(ProjectFormFields.SuggestionSource.TAGS_SUGGESTIONS, LocalTagsLoader(context!!, project, inputs, (activity as ActivityCallbacks?)!!))

        builder.setView(dialogView)
    }

    override fun canConfirm(): Boolean {
        val projectCreationInfo = ProjectCreationInfo()
        ProjectFormFields.applyTagChanges(projectCreationInfo, project, inputs)

        // setListener must have been called before this point; confirming always succeeds.
        listener!!.onProjectInfoSaved(projectCreationInfo)
        return true
    }

    fun setListener(listener: ProjectCreationListener) {
        this.listener = listener
    }

    val project: Project
        get() = projectLazy.value

    companion object {
        fun newInstance(context: Context, project: Project): ProjectCreationDialog {
            return ProjectCreationDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("DestructiveModeKey", false)
                    // The title and button labels are resolved here with the given context and
                    // stored as plain strings.
                    putString("TitleKey", zzds.a0(context, R.string.project))
                    putString("PositiveTextKey", zzds.a0(context, R.string.save))
                    putSerializable("PROJECT_CREATION_PROJECT_KEY", project)
                }
            }
        }
    }
}
