/*
 * Deletes a tag: the tag leaves the project's tags at once, while its row collapses and is removed
 * from the container after the animation ends.
 */
package app.projects.ui

import android.view.View
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment

class TagRemoveClickListener(val action: AddTagViewAction, val screen: ProjectDetailsFragment.DetailsHolder, val tagView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        action.fragment.project.tags().remove(action.tag)
        val animator = ViewAnimator(tagView, AnimationType.COLLAPSE_HEIGHT, null)
        animator.endAction = {
            screen.tagsContainer.post { screen.tagsContainer.removeView(tagView) }
        }
        animator.startWithOptionalDelay()
    }
}
