/*
 * Fades the fragment's loading view in or out; when fading in, it first sets the text from
 * textResId, where 0 clears it.
 */
package app.visualization.ar

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.support.AnimationType
import app.support.ViewAnimator

class FadeTextRunnable(
    private val fragment: ArVisualizationFragment,
    private val visible: Boolean,
    private val textResId: Int,
) : Runnable {
    override fun run() {
        // A late post does nothing once the fragment is no longer resumed, so paused views stay
        // untouched.
        if (!fragment.isResumed) return
        if (visible) fragment.loadingText!!.setText(
            if (textResId != 0)
                fragment.getString(textResId)
            else
                null,
        )
        ViewAnimator(fragment.loadingView!!, if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).run {
            setInterpolator(FastOutSlowInInterpolator())
            startWithOptionalDelay()
        }
    }
}
