/*
 * Listens to one ObjectAnimator. When that animation ends, it unhooks itself from the animator and
 * then runs an optional end action; it keeps no other state.
 */
package app.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Ends [ViewAnimator]'s slide back along Y (translationY to 0): detaches itself and runs
 * the animator's end action, whether the slide finished or was cancelled.
 */
class TranslationYEndListener(
    private val animator: ObjectAnimator,
    private val endAction: (() -> Unit)?
) : AnimatorListenerAdapter() {

    // A cancelled animator also reports its end; this listener is gone by then, so it runs once.
    override fun onAnimationEnd(animation: Animator) {
        // Unhooking first means a later restart of the same animator does not fire this action
        // again.
        animator.removeListener(this)
        // A null end action leaves the listener only unhooking itself.
        endAction?.invoke()
    }
}
