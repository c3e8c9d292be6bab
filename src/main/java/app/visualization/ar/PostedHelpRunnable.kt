/*
 * When run, posts the opening of the given help step onto the root view's queue, so the help opens
 * on a later main-thread pass rather than inside run itself.
 */
package app.visualization.ar

import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as ScreenViews
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment
import com.talrerel.quadenix.android.util.StepByStepHelp

class PostedHelpRunnable(
    val source: VisualizationFragment,
    val views: ScreenViews,
    val step: StepByStepHelp.Step
) : Runnable {
    override fun run() {
        views.rootView.post {
            source.fragment.openStepHelp(step)
        }
    }
}
