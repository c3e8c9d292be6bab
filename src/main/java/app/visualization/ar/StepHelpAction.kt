/*
 * Shows or hides the big step-by-step help overlay on the button containers. When a step is given,
 * it picks an anchor and a size from the step type, installs the new help configuration, resets
 * the overlay and binds the step's content. It then either snaps the overlay into place or
 * animates its position and size from the previous help over 400 ms. When no step is given, it
 * fades out any help that is showing and always calls onHelpHidden.
 */
package app.visualization.ar

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.ui.StepByStepHelp
import app.ui.ViewAnimation
import app.support.ViewAnimator
import app.support.ViewUtils
import app.visualization.ar.toolbar.ToolbarMenu
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

class StepHelpAction(
    val fragment: VisualizationMainFragment,
    val step: StepByStepHelp.Step?
) : (ScreenViews) -> Unit {
    override fun invoke(screenViews: ScreenViews) {
        when {
            step != null -> {
                val button: ToolbarMenu.Button?
                val anchor: TalrerelButtonContainer.HelpAnchor
                val heightDimen: Int
                val widthDimen: Int
                // Branches on the enum ordinal, so the result depends on declaration order: 0
                // anchors to the step's button, 1 to the center with photo sizes and 2 to the
                // bottom with GIF sizes. Any other value throws.
                when (step.definition.type.ordinal) {
                    0 -> {
                        button = step.definition.button
                        anchor = TalrerelButtonContainer.HelpAnchor.BUTTON
                        heightDimen = R.dimen.visualization_step_by_step_help_height
                        widthDimen = R.dimen.visualization_step_by_step_help_width
                    }
                    1 -> {
                        button = null
                        anchor = TalrerelButtonContainer.HelpAnchor.CENTER
                        heightDimen = R.dimen.visualization_step_by_step_help_center_photo_height
                        widthDimen = R.dimen.visualization_step_by_step_help_center_photo_width
                    }
                    2 -> {
                        button = null
                        anchor = TalrerelButtonContainer.HelpAnchor.BOTTOM
                        heightDimen = R.dimen.visualization_step_by_step_help_gif_height
                        widthDimen = R.dimen.visualization_step_by_step_help_gif_width
                    }
                    else -> throw IllegalArgumentException("Unsuported step type : ${step.definition.type}")
                }
                screenViews.buttonContainers
                    .apply {
                        // The last argument is true only for the step at index 0;
                        // configuration.instant is checked below.
                        val configuration = TalrerelButtonContainer.HelpConfiguration(
                            button,
                            anchor,
                            screenViews.resources.getDimensionPixelOffset(heightDimen),
                            screenViews.resources.getDimensionPixelOffset(widthDimen),
                            step.index == 0
                        )
                        // This is read before bigHelp is overwritten. It is true when no help was
                        // showing, so the overlay starts transparent and the background fades in
                        // with zero duration.
                        val instantReset = bigHelp == null
                        ViewUtils.hide(bigHelpView)
                        bigHelp = configuration
                        nextBigHelp = null
                        snapshotBitmap = null
                        resetState()
                        if (instantReset) bigHelpView.alpha = 0.0f
                        backgroundPaint.alpha = 0
                        transparentPaint.alpha = 0
                        reachedTargetConfiguration = false
                        fragment.bindHelpStep(bigHelpView, step)

                        val target = bigHelp!!
                        // position supplies the x and y the overlay moves to; when no path is
                        // returned, the highlight box is cleared.
                        val (position, path) = targetPosition(configuration, target.height, target.width)
                        if (path != null) newBox.set(path)
                        else newBox.reset()

                        ViewAnimator(bigHelpView, ViewAnimation.ALPHA_IN, null).start()
                        animateBackgroundAlpha(255, if (instantReset) 0 else 400)

                        // Animates only when replacing help that is already showing with a
                        // non-instant configuration; otherwise the size is applied at once.
                        if (!instantReset && !configuration.instant) {
                            // Animate from the current help bounds to the new configuration
                            val startHeight = bigHelpView.height
                            val startWidth = bigHelpView.width
                            helpSize.set(startWidth, startHeight)
                            // Measuring with AT_MOST specs at the current size and laying out at
                            // the current bounds keeps the old box as the starting point for the
                            // animation.
                            bigHelpView.measure(
                                View.MeasureSpec.makeMeasureSpec(helpSize.x, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(helpSize.y, View.MeasureSpec.AT_MOST)
                            )
                            bigHelpView.layout(bigHelpView.left, bigHelpView.top, bigHelpView.right, bigHelpView.bottom)
                            requestLayout()

                            val propertyAnimator = bigHelpView.animate()
                                .x(position[0].toFloat())
                                .y(position[1].toFloat())
                                .setDuration(400L)
                                .setInterpolator(AccelerateDecelerateInterpolator())
                            propertyAnimators.add(propertyAnimator)
                            propertyAnimator.start()

                            // Width and height animate together with the move, using the same 400
                            // ms and ease curve. At 200 ms the eased fraction is 0.5, so a width
                            // growing from 300 to 500 is at 400.
                            val widthAnimator = ValueAnimator.ofInt(startWidth, configuration.width)
                            widthAnimator.addUpdateListener { animator ->
                                updateBigHelpWidth(animator.animatedValue as Int)
                            }
                            val heightAnimator = ValueAnimator.ofInt(startHeight, configuration.height)
                            heightAnimator.addUpdateListener { animator ->
                                updateBigHelpHeight(animator.animatedValue as Int)
                            }
                            val set = AnimatorSet()
                            set.setDuration(400L).interpolator = AccelerateDecelerateInterpolator()
                            set.playTogether(heightAnimator, widthAnimator)
                            animatorSets.add(set)
                            set.start()
                            // The flag is set by a delayed post timed to the animations, not by an
                            // animator end listener.
                            animationHandler.postDelayed({ reachedTargetConfiguration = true }, 400L)
                        } else {
                            reachedTargetConfiguration = true
                            val current = bigHelp!!
                            helpSize.set(current.width, current.height)
                        }
                    }
            }
            else -> screenViews.buttonContainers
                .apply {
                    // With no help set, the overlay is left untouched, but onHelpHidden still runs
                    // below.
                    if (bigHelp != null) {
                        resetState()
                        reachedTargetConfiguration = true
                        // Captured before the fade so that onBigHelpHidden receives the help that
                        // was showing when the fade-out began.
                        val configuration = bigHelp
                        nextBigHelp = snapshotBitmap
                        ViewAnimator(bigHelpView, ViewAnimation.ALPHA_OUT, null).apply {
                            endAction = { onBigHelpHidden(configuration) }
                        }.start()
                        animateBackgroundAlpha(0, 0)
                    }
                }.also {
                    screenViews.onHelpHidden()
                }
        }
    }
}
