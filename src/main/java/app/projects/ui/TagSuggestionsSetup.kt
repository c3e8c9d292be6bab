/*
 * Function that, given a search holder, starts a tag-suggestions loader on the fragment's task
 * queue under the TAGS_SUGGESTIONS source. The loader gets the holder's context, the adapter's
 * search fields as project inputs and the fragment's controller.
 */
package app.projects.ui

import app.support.LocalTagsLoader
import app.support.ProjectFormFields
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

internal class TagSuggestionsSetup(
    private val fragment: ProjectFragment
) : (ProjectFragment.ProjectSearchHolder) -> Unit {

    override fun invoke(holder: ProjectFragment.ProjectSearchHolder) {
        fragment.taskQueue.start(
                ProjectFormFields.SuggestionSource.TAGS_SUGGESTIONS,
            LocalTagsLoader(
                holder.context,
                null,
                holder.adapter.searchFieldsAsProjectInputs,
                    fragment.getController()
            )
        )
    }

}
