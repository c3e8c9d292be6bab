/*
 * Creates, on every call, a new integer animator with the bar's shared interpolator, whose updates
 * set its secondary progress through SecondaryProgressUpdateListener.
 */
package app.showcase

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class SecondaryProgressAnimatorFactory(val progressBar: TalrerelProgressBar) :
    () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        val valueAnimator = ValueAnimator.ofInt()
        valueAnimator.interpolator = TalrerelProgressBar.interpolator
        valueAnimator.addUpdateListener(SecondaryProgressUpdateListener(this))
        return valueAnimator
    }
}
