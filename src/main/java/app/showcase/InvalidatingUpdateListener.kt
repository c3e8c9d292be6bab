/*
 * Each update only invalidates the view, so Android schedules another onDraw; the listener itself
 * never reads the animated value.
 */
package app.showcase

import android.animation.ValueAnimator
import android.view.View

/**
 * Redraws [view] on each frame of an animation (TalrerelAnimatedView draws from the animated value).
 */
class InvalidatingUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.invalidate()
    }
}
