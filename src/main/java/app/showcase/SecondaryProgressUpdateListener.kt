/*
 * Hands each animated value, which must be an Int, to
 * TalrerelProgressBar.callSuperSetSecondaryProgress as the new secondary progress of the factory's
 * bar.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class SecondaryProgressUpdateListener(private val factory: SecondaryProgressAnimatorFactory) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        TalrerelProgressBar.callSuperSetSecondaryProgress(
            factory.progressBar,
            animation.animatedValue as Int
        )
    }
}
