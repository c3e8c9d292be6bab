/*
 * Cross-fades the loading helper's waiting view out and its button view in. Both views must be
 * non-null, or the assertions throw.
 */
package app.visualization.ar

import app.support.AnimationType
import app.support.ViewAnimator

class FadeSwapRunnable(private val owner: ArLoadingHelper) : Runnable {

    override fun run() {
        val outAnimator = ViewAnimator(owner.views.waitingView!!, AnimationType.ALPHA_OUT, null)
        outAnimator.reversed = true
        outAnimator.startWithOptionalDelay()
        ViewAnimator(owner.views.buttonView!!, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
    }
}
