/*
 * Progress bar that animates changes to its primary and secondary progress, each with its own
 * ValueAnimator and its own time of last update. The animation length depends on how long ago the
 * previous update was and on the size of the step; decreases always take 500 ms. The static
 * companion functions and the animator listeners write straight to ProgressBar, so the values they
 * set are never animated again. setAnimationEnabled(false) cancels running animations and makes
 * later calls set values at once.
 */
package com.talrerel.quadenix.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

class TalrerelProgressBar(
    context: Context,
    attrs: AttributeSet
) : ProgressBar(context, attrs) {

    companion object {
        /**
         * One interpolator shared by both animators of every bar.
         */
        val interpolator = AccelerateDecelerateInterpolator()

        // Called by the showcase's progress animators (PrimaryProgressUpdateListener,
        // SecondaryProgressUpdateListener): they set the bar's value without animating it again.
        @JvmStatic
        fun callSuperSetProgress(bar: TalrerelProgressBar, progress: Int) = bar.setProgressAtOnce(progress)

        @JvmStatic
        fun callSuperSetSecondaryProgress(bar: TalrerelProgressBar, progress: Int) = bar.setSecondaryProgressAtOnce(progress)
    }

    private fun setProgressAtOnce(progress: Int) = super.setProgress(progress)

    private fun setSecondaryProgressAtOnce(progress: Int) = super.setSecondaryProgress(progress)

    /**
     * Created on first use; each frame writes the animated value through ProgressBar's own setter,
     * so it does not restart the animation.
     */
    private val progressAnimator: ValueAnimator by lazy {
        ValueAnimator().also { animator ->
            animator.interpolator = Companion.interpolator
            animator.addUpdateListener { super@TalrerelProgressBar.setProgress(it.animatedValue as Int) }
        }
    }
    private val secondaryProgressAnimator: ValueAnimator by lazy {
        ValueAnimator().also { animator ->
            animator.interpolator = Companion.interpolator
            animator.addUpdateListener { super@TalrerelProgressBar.setSecondaryProgress(it.animatedValue as Int) }
        }
    }
    private var animationDisabled = false
    /**
     * Any setProgress call made while ProgressBar's constructor runs sees false here, because
     * Kotlin field initializers run after the super constructor, so such a value is set at once.
     */
    private var animationEnabled = true
    private var lastProgressTime = 0L
    private var lastSecondaryProgressTime = 0L

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animationEnabled) {
            // Reading these lazy properties builds the animators if they did not exist yet.
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    fun setAnimationEnabled(enabled: Boolean) {
        animationDisabled = !enabled
        if (animationDisabled && animationEnabled) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    override fun setProgress(newProgress: Int) {
        if (!animationDisabled && animationEnabled) {
            progressAnimator.cancel()
            // Starts from the bar's current value, which mid-animation is the last value drawn, so
            // a new target continues from where the bar stands.
            progressAnimator.setIntValues(progress, newProgress)
            val currentTime = System.currentTimeMillis()
            // Scale the duration by the time since the last update and the size of the step
            progressAnimator.duration = if (progress > newProgress) 500L else {
                val progressDuration = currentTime - lastProgressTime
                val progressAdjustedDuration = Math.min(Math.max(progressDuration, 50L), 500L)
                if (progressAdjustedDuration < 500L) {
                    val progressBarMax = max * 2.0
                    val progressValue = (newProgress - progress).toDouble() * 100
                    val animationTimeMultiplier = Math.max((progressValue / progressBarMax), 0.5)
                    (10 * progressAdjustedDuration / animationTimeMultiplier.coerceAtLeast(0.5))
                        .toLong().coerceIn(50L..500L)
                } else {
                    500L
                }
            }
            // Only animated updates record their time; an instant set leaves the previous
            // timestamp.
            lastProgressTime = currentTime
            progressAnimator.start()
        } else {
            super.setProgress(newProgress)
        }

    }

    @Synchronized
    override fun setSecondaryProgress(newProgress: Int) {
        if (!animationDisabled && animationEnabled) {
            secondaryProgressAnimator.cancel()
            // Same duration rule as setProgress, timed against the secondary progress's own last
            // update.
            secondaryProgressAnimator.setIntValues(secondaryProgress, newProgress)
            val currentTime = System.currentTimeMillis()
            // Scale the duration by the time since the last update and the size of the step
            secondaryProgressAnimator.duration = if (secondaryProgress > newProgress) 500L else {
                val progressDuration = currentTime - lastSecondaryProgressTime
                val progressAdjustedDuration = Math.min(Math.max(progressDuration, 50L), 500L)
                if (progressAdjustedDuration < 500L) {
                    val progressBarMax = max * 2.0
                    val progressValue = (newProgress - secondaryProgress).toDouble() * 100
                    val animationTimeMultiplier = Math.max(progressValue / progressBarMax, 0.5)
                    (10 * progressAdjustedDuration / animationTimeMultiplier.coerceAtLeast(0.5))
                        .toLong().coerceIn(50L..500L)
                } else {
                    500L
                }
            }
            lastSecondaryProgressTime = currentTime
            secondaryProgressAnimator.start()
        } else {
            super.setSecondaryProgress(newProgress)
        }
    }
}
