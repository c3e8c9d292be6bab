/*
 * Stateless action that switches a visualization to instant animation mode, the counterpart of the
 * ANIMATE mode set by AnimateOnceAction.
 */
package app.visualization.ar

import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

object InstantAnimationAction : (VisualizationFragment) -> Unit {
    override fun invoke(visualization: VisualizationFragment) {
        visualization.setAnimationMode(AnimationMode.INSTANT)
    }
}
