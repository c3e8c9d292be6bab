/*
 * Plays a scale-back phase after another scale animation. When the watched animator ends, the view
 * animates back to scale 1 in half the duration, and then mOnEnd runs. A cancel at either phase
 * snaps the scale to 1 and skips mOnEnd. Each listener removes itself, so it reacts to only one
 * run.
 */
package app.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

class ScaleBackAnimatorListener(
    private val view: View,
    private val animator: ObjectAnimator,
    private val duration: Long,
    private val mOnEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {
    /**
     * A cancel leaves the view at scale 1 instead of mid-animation.
     */
    override fun onAnimationCancel(animation: Animator) {
        view.scaleX = 1f
        view.scaleY = 1f
        animator.removeListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        val scaleBack = ViewAnimatorStore.animatePropertyValues(
            view,
            ViewAnimatorStore.PropertyValues(ViewAnimatorStore.AnimatedProperty.SCALE_X, floatArrayOf(1f)),
            ViewAnimatorStore.PropertyValues(ViewAnimatorStore.AnimatedProperty.SCALE_Y, floatArrayOf(1f))
        )
        // For example, a duration of 300 ms gives a 150 ms scale-back.
        scaleBack.duration = duration / 2
        scaleBack.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                view.scaleX = 1f
                view.scaleY = 1f
                scaleBack.removeListener(this)
            }

            override fun onAnimationEnd(animation: Animator) {
                scaleBack.removeListener(this)
                mOnEnd?.invoke()
            }
        })
        scaleBack.start()
    }

}
