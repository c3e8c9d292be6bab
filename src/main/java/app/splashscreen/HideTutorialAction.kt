/*
 * Hides the tutorial view with GONE, and does nothing when no holder or view is set.
 */
package app.splashscreen

import android.view.View

class HideTutorialAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
    override fun invoke() {
        tutorial.catalogAccess?.view?.visibility = View.GONE
    }
}
