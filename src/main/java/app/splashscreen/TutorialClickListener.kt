/*
 * Handles the skip tap by setting the skip flag first, so a later GIF action does nothing, and
 * then fading the tutorial out.
 */
package app.splashscreen

import android.os.Bundle
import android.view.View

class TutorialClickListener(
    private val tutorial: SplashscreenTutorial,
    private val bundle: Bundle
) : View.OnClickListener {
    override fun onClick(view: View) {
        tutorial.skipRequested = true

        SplashscreenTutorial.fadeOut(tutorial)
    }
}
