/*
 * Posts a ScreenshotShowAction for the gate through the outer fragment's runOnView instead of
 * running it directly.
 */
package app.visualization.ar

import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class ScheduleRefreshAction(private val gate: VisualizationMainFragment.ViewGate) : () -> Unit {

    override fun invoke() {
        gate.outer.runOnView(ScreenshotShowAction(gate))
    }
}
