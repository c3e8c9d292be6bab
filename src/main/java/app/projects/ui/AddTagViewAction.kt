/*
 * Inserts one tag row into the tags container, shows the tag's name and hooks the delete button to
 * TagRemoveClickListener. The row then opens with an expanding-height animation.
 */
package app.projects.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

class AddTagViewAction(val fragment: ProjectDetailsFragment, val inflater: LayoutInflater, val tag: LocalTag) : (ProjectDetailsFragment.DetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsFragment.DetailsHolder) {
        val tagView = inflater.inflate(R.layout.item_tag, holder.tagsContainer, false)
        val tagName = tagView.findViewById<TextView>(R.id.item_tag_name)
        val removeButton = tagView.findViewById<View>(R.id.item_tag_delete)
        tagName.text = tag.name()
        removeButton.setOnClickListener(TagRemoveClickListener(this, holder, tagView))
        // Index 1 places the row under the container's first child. The container must already
        // hold at least one child, or addView throws IndexOutOfBoundsException.
        holder.tagsContainer.addView(tagView, 1)
        val animator = ViewAnimator(tagView, AnimationType.EXPAND_HEIGHT, null)
        animator.startWithOptionalDelay()
    }
}
