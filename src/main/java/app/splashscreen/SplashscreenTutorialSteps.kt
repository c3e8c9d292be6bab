/*
 * These extension functions keep their state on the tutorial itself: onCreate stores the view
 * holder in catalogAccess, onDownloadStarted reads and sets tutorialShown and reads skipRequested,
 * and onDestroy drops the holder that onCreate stored.
 */
package app.splashscreen

import android.os.Bundle
import android.view.View
import com.talrerel.quadenix.android.optimumvariance.R

/*
 * The splash screen's calls into its tutorial: the tutorial is bound to its views when the screen
 * is created, shown (its animation) once a download starts, hidden on an error and let go with the
 * screen. The shows and hides themselves are the tutorial's actions.
 */

/** Binds the tutorial to its part of the splash screen's [root] view, hidden until a download starts. */
fun SplashscreenTutorial.onCreate(root: View, bundle: Bundle?) {
    val holder = SplashscreenTutorial.TutorialViewHolder(root.findViewById(R.id.splashscreen_tutorial_layout))
    catalogAccess = holder
    holder.view.visibility = View.GONE
    // A missing saved-state bundle is replaced by an empty one, so the click listener is never
    // given null.
    holder.skipView.setOnClickListener(TutorialClickListener(this, bundle ?: Bundle()))
}

/** Shows the tutorial animation while the catalog downloads, once, unless the user skipped it. */
fun SplashscreenTutorial.onDownloadStarted() {
    if (!tutorialShown && !skipRequested) {
        // The flag is set before the action runs, so a second download start never plays the
        // animation again.
        tutorialShown = true
        ShowTutorialGifAction(this).invoke()
    }
}

/** Hides the tutorial at once, so that a message can be read. */
fun SplashscreenTutorial.hide() {
    HideTutorialAction(this).invoke()
}

/** Lets the views go with the screen. */
fun SplashscreenTutorial.onDestroy() {
    catalogAccess = null
}
