/*
 * Runs one AnimationType effect on a single view that may be null. Callers set the public
 * settings, then call start or startWithOptionalDelay. Control passes through an optional wait for
 * layout, an optional postDelayed of delay milliseconds, and finally runAnimation, which hands
 * most types to ViewUtils helpers and builds its own ObjectAnimators for the side-in and bounce
 * types. Mode, duration, interpolator, reversed and endAction are read only inside runAnimation,
 * so changes made during a layout wait or delay still take effect.
 */
package app.support

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.support.ViewAnimatorStore.AnimatedProperty
import app.support.ViewAnimatorStore.PropertyValues

/**
 * Class that facilitates animation of views.
 *
 * @param[view] the view to be animated
 * @param[type] specifies which animation should be applied
 * @param[translateProvider] callers pass null: the translations use the view's own size
 */
class ViewAnimator(
    target: View?,
    animation: AnimationType,
    @Suppress("UNUSED_PARAMETER") translateProvider: Any? = null
) {
    /**
     * May be null; the side-in, bounce and translate branches accept that, while the collapse and
     * expand branches throw on it.
     */
    private val view: View? = target
    private val type: AnimationType = animation

    /**
     * Settings, read when the animation starts. Callers set them as properties (or through the
     * chaining setters below) before start() / startWithOptionalDelay().
     */
    var reversed = false
    /**
     * Milliseconds, passed straight to the animators and helpers.
     */
    var duration = 200L
    /**
     * When null, the side-in types fall back to DecelerateInterpolator and bounce keeps the
     * animator's own default.
     */
    var interpolator: TimeInterpolator? = null
    var endAction: (() -> Unit)? = null
    var delay = 0L
    var mode = AnimationMode.ANIMATE
    /**
     * Set only through start(), so calling startWithOptionalDelay directly repeats whatever the
     * last start() chose.
     */
    private var waitForLayout = false

    /** Other names callers use for [mode] and [endAction]. */
    var animMode: AnimationMode
        get() = mode
        /**
         * The JVM name is changed because the generated setter would clash with the chaining
         * setAnimMode below; the same reason explains withDuration and withMode, whose names would
         * collide with the duration and mode property setters.
         */
        @JvmName("assignAnimMode") set(value) { mode = value }
    var onAnimationEnd: (() -> Unit)?
        get() = endAction
        set(value) { endAction = value }

    @JvmName("withDuration")
    fun setDuration(value: Long) = apply { duration = value }
    fun setAnimMode(value: AnimationMode) = apply { mode = value }
    @JvmName("withMode")
    fun setMode(value: AnimationMode) = apply { mode = value }

    /**
     * Begins the animation, optionally after a given time interval.
     *
     * @param[waitForLayout] if true, waits for the view to be laid out before starting
     */
    fun start(waitForLayout: Boolean = false) {
        // Storing the flag means a later startWithOptionalDelay call also waits for layout.
        this.waitForLayout = waitForLayout
        startWithOptionalDelay()
    }

    fun startWithOptionalDelay() {
        if (waitForLayout) {
            ViewUtils.runWhenLaidOut(view) { startAfterDelay() }
        } else {
            startAfterDelay()
        }
    }

    private fun startAfterDelay() {
        // With no delay, the animation runs synchronously on the calling thread.
        if (delay <= 0) {
            runAnimation()
        } else {
            // A positive delay needs a non-null view to post to; a null view throws here.
            view!!.postDelayed({ runAnimation() }, delay)
        }
    }

    private fun runAnimation() {
        // Spread into the vararg alpha helpers, so a null view gives them zero views to animate.
        val singleViewArray: Array<View> = if (view != null) arrayOf(view) else emptyArray()
        when (type) {
            AnimationType.ALPHA_IN -> {
                ViewUtils.alphaIn(mode, duration, interpolator, endAction, *singleViewArray)
            }

            AnimationType.ALPHA_OUT -> {
                ViewUtils.alphaOut(mode, duration, reversed, interpolator, endAction, *singleViewArray)
            }

            // Orientation: 0 is vertical, 1 is horizontal
            AnimationType.COLLAPSE_WIDTH -> {
                // reversed reaches the collapse helpers but not the expand ones below, so
                // reversing has no effect on the expand types.
                ViewUtils.collapse(view!!, 1, mode, duration, reversed, interpolator, endAction)
            }

            AnimationType.COLLAPSE_HEIGHT -> {
                ViewUtils.collapse(view!!, 0, mode, duration, reversed, interpolator, endAction)
            }

            AnimationType.EXPAND_WIDTH -> {
                ViewUtils.expand(view!!, 1, mode, duration, false, interpolator, endAction)
            }

            AnimationType.EXPAND_WIDTH_NO_CONTENT -> {
                // Differs from EXPAND_WIDTH only in the boolean handed to ViewUtils.expand.
                ViewUtils.expand(view!!, 1, mode, duration, true, interpolator, endAction)
            }

            AnimationType.EXPAND_HEIGHT -> {
                ViewUtils.expand(view!!, 0, mode, duration, false, interpolator, endAction)
            }

            // With no view, only endAction runs, so callers waiting on it still continue.
            AnimationType.FROM_SIDE_HORIZONTAL -> if (view == null) {
                endAction?.invoke()
            } else when (mode) {
                AnimationMode.INSTANT -> {
                    view.translationX = 0f
                    view.visibility = View.VISIBLE
                    endAction?.invoke()
                }

                AnimationMode.ANIMATE -> {
                    // The view is shown first, then slides from its current offset back to zero;
                    // for example, translationX 300 goes to 0 over duration.
                    view.visibility = View.VISIBLE
                    val translationXAnimator: ObjectAnimator =
                        ViewAnimatorStore.animateProperty(
                            view,
                            AnimatedProperty.TRANSLATION_X,
                            view.translationX,
                            0f
                        )
                            .setDuration(duration)

                    translationXAnimator.interpolator = interpolator ?: DecelerateInterpolator()
                    // endAction goes to the listener rather than being called here.
                    translationXAnimator.addListener(TranslationXEndListener(translationXAnimator, endAction))
                    translationXAnimator.start()
                }
            }

            AnimationType.FROM_SIDE_VERTICAL -> if (view == null) {
                endAction?.invoke()
            } else when (mode) {
                AnimationMode.INSTANT -> {
                    view.translationY = 0f
                    view.visibility = View.VISIBLE
                    endAction?.invoke()
                }

                AnimationMode.ANIMATE -> {
                    view.visibility = View.VISIBLE
                    val translationYAnimator: ObjectAnimator =
                        ViewAnimatorStore.animateProperty(
                            view,
                            AnimatedProperty.TRANSLATION_Y,
                            view.translationY,
                            0f
                        )
                            .setDuration(duration)

                    // Same default as the horizontal case.
                    translationYAnimator.interpolator = interpolator ?: DecelerateInterpolator()
                    translationYAnimator.addListener(TranslationYEndListener(translationYAnimator, endAction))
                    translationYAnimator.start()
                }
            }

            // Direction: 1 moves down / right, -1 moves up / left
            AnimationType.TO_THE_BOTTOM -> {
                // The nullable view and reversed flag go to the helper unchanged.
                ViewUtils.translateVertical(
                    view,
                    mode,
                    duration,
                    reversed,
                    1,
                    interpolator,
                    endAction
                )
            }

            AnimationType.TO_THE_TOP -> {
                ViewUtils.translateVertical(
                    view,
                    mode,
                    duration,
                    reversed,
                    -1,
                    interpolator,
                    endAction
                )
            }

            AnimationType.TO_THE_LEFT -> {
                ViewUtils.translateHorizontal(
                    view,
                    mode,
                    duration,
                    reversed,
                    -1,
                    interpolator,
                    endAction
                )
            }

            AnimationType.TO_THE_RIGHT -> {
                ViewUtils.translateHorizontal(
                    view,
                    mode,
                    duration,
                    reversed,
                    1,
                    interpolator,
                    endAction
                )
            }

            // mode is not read here, so bounce animates even in INSTANT mode.
            AnimationType.BOUNCE -> {
                if (view == null) {
                    endAction?.invoke()
                } else {
                    val scaleAnimator: ObjectAnimator =
                        ViewAnimatorStore.animatePropertyValues(
                            view,
                            PropertyValues(AnimatedProperty.SCALE_X, floatArrayOf(1.8f)),
                            PropertyValues(AnimatedProperty.SCALE_Y, floatArrayOf(1.8f))
                        )
                            .setDuration(duration / 2)
                    // The listener receives the view, the animator, the full duration and
                    // endAction.
                    scaleAnimator.addListener(ScaleBackAnimatorListener(view, scaleAnimator, duration, endAction))
                    // Only a caller-set interpolator overrides the animator's own default.
                    interpolator?.let { scaleAnimator.interpolator = it }
                    scaleAnimator.start()
                }
            }
        }
    }
}
