package app.visualization.ar

import android.view.View
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationViews as VisualizationFragment

class AnimatedClickListener(
    private val actionsHolder: VisualizationFragment.CenterView,
    private val actionsView: View,
    private val callback: () -> Unit
) : View.OnClickListener {
    /**
     * Slides the actions view in and makes a click on the holder's main view run the callback.
     */
    override fun onClick(p: View) {
        ViewAnimator(actionsView, AnimationType.FROM_SIDE_VERTICAL, null).startWithOptionalDelay()
        // Shadows the constructor's actionsView; from here on it is the holder's main view.
        val actionsView = actionsHolder.mainView
        actionsView.setOnClickListener { callback() }
        actionsHolder.onDismiss = callback
    }
}
