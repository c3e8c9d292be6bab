/*
 * Holds the tutorial state shared by the action classes: the optional view holder and the shown
 * and skip flags. fadeOut is the exit animation used by both the show action and the skip click
 * listener.
 */
package app.splashscreen

import android.view.View
import app.showcase.BaseViewHolder
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

class SplashscreenTutorial(val splashScreen: SplashScreenActivity) {

    init {
        requireNotNull(splashScreen)
    }

    /**
     * ViewHolder displaying the tutorial animation and its skip button.
     */
    class TutorialViewHolder(view: View) : BaseViewHolder(view) {

        val imageView: TalrerelImageView? by lazy {
            findView<TalrerelImageView>(
                R.id.splashscreen_tutorial_image
            )
        }

        val skipView: View by lazy { findView<View>(R.id.splashscreen_tutorial_skip) }
    }

    /**
     * Null until assigned; each read in these classes uses a safe call, so a missing holder means
     * a no-op.
     */
    var catalogAccess: TutorialViewHolder? = null

    var tutorialShown = false

    /**
     * Set by the skip click; once it is true, the GIF action neither loads the GIF nor fades the
     * view in.
     */
    var skipRequested: Boolean = false

    companion object {

        @JvmStatic
        fun fadeOut(tutorial: SplashscreenTutorial) {
            val view = tutorial.catalogAccess?.view
            if (view != null) {
                val animator = ViewAnimator(view, AnimationType.ALPHA_OUT)
                animator.setDuration(600L)
                animator.start()
            }
        }
    }
}
