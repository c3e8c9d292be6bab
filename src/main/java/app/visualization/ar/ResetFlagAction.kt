/*
 * Closes the given view gate, so a later AnimateOnceAction on it does nothing.
 */
package app.visualization.ar

import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class ResetFlagAction(private val flagHolder: VisualizationMainFragment.ViewGate) : () -> Unit {
    override fun invoke() {
        flagHolder.enabled = false
    }
}
