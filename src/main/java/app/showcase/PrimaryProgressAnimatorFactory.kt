/*
 * Creates, on every call, a new integer animator with the bar's shared interpolator, whose updates
 * set the bar's primary progress through PrimaryProgressUpdateListener.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class PrimaryProgressAnimatorFactory(val progressBar: TalrerelProgressBar) :
    () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        val valueAnimator: ValueAnimator = ValueAnimator.ofInt()
        valueAnimator.interpolator = TalrerelProgressBar.interpolator
        valueAnimator.addUpdateListener(PrimaryProgressUpdateListener(this))
        return valueAnimator
    }
}
