/*
 * Dismisses the layout's popup with animation, as a reusable view callback.
 */
package app.home.menu

import app.support.AnimationMode

internal object AnimateResetHandler : (HomeLayoutViews) -> Unit {
    override fun invoke(views: HomeLayoutViews) {
        views.popup.dismiss(AnimationMode.ANIMATE)
    }
}
