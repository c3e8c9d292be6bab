package app.visualization.ar

import android.view.ViewGroup
import androidx.transition.TransitionManager

/**
 * Animates the title change in its parent only when the text actually differs; the enabled flag is
 * ignored.
 */
class TitleTextUpdater(
    private val holder: VisualizationTopBar,
    private val newText: String
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        if (VisualizationTopBar.getTitleView(holder).text != newText) {
            TransitionManager.beginDelayedTransition(
                VisualizationTopBar.getTitleView(holder).parent as ViewGroup,
                holder.textChangeTransition
            )
            VisualizationTopBar.getTitleView(holder).text = newText
        }
    }
}
