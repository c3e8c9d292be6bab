/*
 * Adapts a LayoutAnimator's completion callback into a standalone function object.
 */
package app.ui.button.animation

/**
 * Calls [LayoutAnimator.onEnd].
 */
class CallbackInvoker(private val animator: LayoutAnimator) : () -> Unit {

    override fun invoke() {
        animator.onEnd.invoke()
    }
}
