/*
 * Shows the occultation view and runs the given animation on it, then removes the touch intercept
 * view from layout.
 */
package app.visualization.ar

import android.view.View
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class HideTouchInterceptRunnable(
    private val owner: VisualizationFragment,
    private val animation: AnimationType
) : Runnable {

    override fun run() {
        ViewUtils.makeVisible(VisualizationFragment.getOccultationView(owner))
        val fadeIn = ViewAnimator(VisualizationFragment.getOccultationView(owner), animation, null)
        fadeIn.startWithOptionalDelay()
        // makeVisible runs before visibility is set to GONE, so the intercept view's final state
        // is GONE.
        ViewUtils.makeVisible(owner.touchInterceptView)
        owner.touchInterceptView.visibility = View.GONE
    }
}
