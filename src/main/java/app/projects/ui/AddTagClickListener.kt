/*
 * Adds a custom project tag from the text field when the add button is clicked. The work is posted
 * to the clicked view's queue. On success, a tag row is added through the fragment's runOnView,
 * the field is cleared and the keyboard is hidden; otherwise the field shows an error.
 */
package app.projects.ui

import android.view.LayoutInflater
import android.view.View
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import app.showcase.InputFactory
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds

class AddTagClickListener(val action: AddTagInputAction, val screen: ProjectDetailsFragment.DetailsHolder, val input: InputFactory.TextInputField) : View.OnClickListener {

    override fun onClick(v: View) {
        v.post {
            val tag = LocalTag(input.editText.text.toString(), LocalTag.ProjectTagCategory.CUSTOM.dbValue)
            // A false result is handled as either an empty name or a duplicate; the error text is
            // chosen only by checking whether the name is empty.
            if (action.fragment.project.addTagOfCategory(tag, LocalTag.ProjectTagCategory.CUSTOM)) {
                action.fragment.runOnView(AddTagViewAction(action.fragment, LayoutInflater.from(v.context), tag))
                input.editText.setText("")
                ViewUtils.hideKeyboard(v)
            } else {
                input.editText.error = tag.name().let { if (it.isEmpty()) zzds.d0(screen, R.string.name_must_be_filled) else zzds.d0(screen, R.string.keyword_already_exists) }
            }
        }
    }
}
