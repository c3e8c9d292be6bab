/*
 * Hands each animated value, which must be an Int, to TalrerelProgressBar.callSuperSetProgress as
 * the new primary progress of the factory's bar.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class PrimaryProgressUpdateListener(private val factory: PrimaryProgressAnimatorFactory) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        TalrerelProgressBar.callSuperSetProgress(
            factory.progressBar,
            animation.animatedValue as Int
        )
    }
}
