package app.visualization.ar

import app.ui.StepByStepHelp

/**
 * Shows a help step on the root view's next UI pass rather than immediately.
 */
class PostedHelpRunnable(
    val source: VisualizationFragment,
    val views: ScreenViews,
    val step: StepByStepHelp.Step
) : Runnable {
    override fun run() {
        views.rootView.post {
            source.fragment.showHelpStep(step)
        }
    }
}
