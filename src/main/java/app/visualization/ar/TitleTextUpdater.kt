/*
 * Changes the top bar title to the given text, animating the change with the bar's text change
 * transition applied to the title's parent.
 */
package app.visualization.ar

import android.view.ViewGroup
import androidx.transition.TransitionManager

class TitleTextUpdater(
    private val holder: VisualizationTopBar,
    private val newText: String
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        // Equal text is skipped, so no transition starts without a change.
        if (holder.titleView.text != newText) {
            TransitionManager.beginDelayedTransition(
                holder.titleView.parent as ViewGroup,
                holder.textChangeTransition
            )
            holder.titleView.text = newText
        }
    }
}
