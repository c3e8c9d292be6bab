/*
 * Runs the entry animations for a button that becomes active in a TalrerelButtonLayout. When the
 * start and end entries differ, the start view's slide is first applied instantly in reverse, then
 * played as an overshooting slide whose axis depends on the drawer position. In every case the
 * view then fades in. Only the fade carries an end action, so onEnd is reached through that fade.
 */
package app.ui.button.animation

import android.view.animation.OvershootInterpolator
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout.Position as DrawerGravity

/**
 * Hooks up all the animators needed to display a new button as active.
 */
class LayoutAnimator(
    private val layout: TalrerelButtonLayout,
    private val startState: TalrerelButtonLayout.ButtonEntry,
    private val endState: TalrerelButtonLayout.ButtonEntry,
    val onEnd: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // reset the entry view instantly.
        if (startState !== endState) {
            // Reversed and set to INSTANT mode, so this step shows no motion before the slide
            // below.
            ViewAnimator(startState.view, layout.getSlideAnimation(), null).apply {
                reversed = true
                setAnimMode(AnimationMode.INSTANT)
                startWithOptionalDelay()
            }

            // slide the entry view in from the side.
            ViewAnimator(
                target = startState.view,
                animation = when (layout.position) {
                    // TOP or BOTTOM drawers slide horizontally, LEFT or RIGHT vertically. The when
                    // is an expression, so it must cover every Position value.
                    DrawerGravity.TOP, DrawerGravity.BOTTOM -> AnimationType.FROM_SIDE_HORIZONTAL
                    DrawerGravity.LEFT, DrawerGravity.RIGHT -> AnimationType.FROM_SIDE_VERTICAL
                },
                translateProvider = null
            ).apply {
                // A tension of 1.2 overshoots the target slightly before settling.
                interpolator = OvershootInterpolator(1.2f)
                duration = 250
                startWithOptionalDelay()
            }
        }

        // fade the entry view in.
        startState.view.alpha = 0f
        // Alpha was zeroed just above, so the fade starts from invisible even when no slide ran.
        ViewAnimator(startState.view, AnimationType.ALPHA_IN, null).apply {
            duration = 250
            // Only this animator gets an end action, so onEnd follows the 250 ms fade rather than
            // the slide.
            endAction = CallbackInvoker(this@LayoutAnimator)
            startWithOptionalDelay()
        }
    }
}
