/*
 * Builds the tag editor of the project details screen. It inflates an add row with a keyword input
 * field, registers that field's EditText in the holder under the TAGS key and wires the add button
 * to AddTagClickListener. It then adds one removable row for each existing custom tag through the
 * fragment's runOnView.
 */
package app.projects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import app.showcase.InputFactory
import app.support.ProjectFormFields

class AddTagInputAction(val fragment: ProjectDetailsFragment, val inflater: LayoutInflater) : (ProjectDetailsFragment.DetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsFragment.DetailsHolder) {
        // With attachToRoot false, the row takes the container's layout params but is attached
        // only by the addView call further down.
        val newTagView = inflater.inflate(R.layout.item_tag_add, holder.tagsContainer, false)
        val texfieldContainer = newTagView.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
        val inputField = InputFactory.createField(texfieldContainer, zzds.d0(holder, R.string.keyword), false, InputFactory.InputType.AUTOCOMPLETE_TEXT, null)
        holder.editTexts.put(ProjectFormFields.InputField.TAGS, inputField.editText)
        texfieldContainer.addView(inputField.layout)
        val tagAddButton = newTagView.findViewById<View>(R.id.item_tag_add)
        tagAddButton.setOnClickListener(AddTagClickListener(this, holder, inputField))
        // AddTagViewAction inserts each tag row at index 1, so every tag added appears above those
        // added before it.
        holder.tagsContainer.addView(newTagView)
        for (categoryTag in fragment.project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM))
            fragment.runOnView(AddTagViewAction(fragment, inflater, categoryTag))
    }
}
