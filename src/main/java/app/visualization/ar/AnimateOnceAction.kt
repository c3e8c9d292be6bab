/*
 * Switches the visualization to animated mode once per gate opening. When the gate is enabled, it
 * sets ANIMATE, closes the gate so repeat calls do nothing, and refreshes the toolbox.
 */
package app.visualization.ar

import app.support.AnimationMode
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class AnimateOnceAction(private val fragment: VisualizationMainFragment.ViewGate) : (VisualizationFragment) -> Boolean {

    override fun invoke(visualization: VisualizationFragment): Boolean {
        if (fragment.enabled) {
            visualization.setAnimationMode(AnimationMode.ANIMATE)
            fragment.enabled = false
            fragment.outer.refreshToolbox()
        }
        // Returns true whether or not the gate was enabled.
        return true
    }
}
