/*
 * Unless a skip was already requested, loads the bundled tutorial GIF asset into the tutorial
 * image with Glide and fades the tutorial view in. Nothing happens when the holder or its image
 * view is missing.
 */
package app.splashscreen

import android.net.Uri
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.bumptech.glide.Glide

class ShowTutorialGifAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
    override fun invoke() {
        if (!tutorial.skipRequested) {
            tutorial.catalogAccess?.imageView?.let {
                Glide.with(tutorial.splashScreen)
                    .load(Uri.parse("file:///android_asset/tuto_splashscreen.gif"))
                    .into(it)

                tutorial.catalogAccess?.view?.let { v ->
                    val hideAnimator = ViewAnimator(v, AnimationType.ALPHA_OUT)
                    // Dropping the alpha instantly first makes the fade-in always start from
                    // invisible, not from the view's current alpha.
                    hideAnimator.setAnimMode(AnimationMode.INSTANT)
                    hideAnimator.start()
                    val showAnimator = ViewAnimator(v, AnimationType.ALPHA_IN)
                    showAnimator.setDuration(600L)
                    showAnimator.start()
                }
            }
        }
    }
}
