/*
 * Starts the tutorial's alpha fade-out, duration 600, when its view is set.
 */
package app.splashscreen

class ShowTutorialAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
    override fun invoke() {
        SplashscreenTutorial.fadeOut(tutorial)
    }
}
