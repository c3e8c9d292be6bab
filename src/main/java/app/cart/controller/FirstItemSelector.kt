/*
 * Selects the first collected slide, if there is one, and, while the outer controller is active,
 * asks every view to show its empty state.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Action

internal class FirstItemSelector(private val owner: ScreenshotIndexCapture) : Action {
    override fun run() {
        if (owner.outer.state.slides.isNotEmpty()) {
            owner.outer.state.selectedSlide = owner.outer.state.slides[0]
        }
        if (owner.outer.active) {
            owner.outer.views.forEach {
                it.showEmptyState()
            }
        }
    }

}
