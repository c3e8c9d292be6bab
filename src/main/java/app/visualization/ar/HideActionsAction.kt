/*
 * Slides the actions view away toward the bottom, leaves the owner's dismiss overlay without a
 * click listener and unclickable, and clears the owner's hideAction.
 */
package app.visualization.ar

import android.view.View
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class HideActionsAction(
    val owner: VisualizationFragment.CenterView,
    val actionsView: View
) : () -> Unit {
    override fun invoke() {
        ViewAnimator(actionsView, AnimationType.TO_THE_BOTTOM, null).start()
        owner.dismissOverlay.setOnClickListener(null)
        owner.dismissOverlay.isClickable = false
        owner.hideAction = null
    }
}
