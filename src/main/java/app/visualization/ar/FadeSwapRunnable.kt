package app.visualization.ar

import app.support.AnimationType
import app.support.ViewAnimator

/**
 * Cross-fades from the first view to the second; both must be non-null when this runs.
 */
class FadeSwapRunnable(private val owner: ConfiguratorPresenter) : Runnable {

    override fun run() {
        val outAnimator = ViewAnimator(owner.views.first!!, AnimationType.ALPHA_OUT, null)
        // The outgoing animator runs reversed.
        outAnimator.reversed = true
        outAnimator.startWithOptionalDelay()
        ViewAnimator(owner.views.second!!, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
    }
}
