/*
 * Sets the top bar's collapse button icon to a down or up arrow according to arrowDown, then fades
 * the button in with an alpha-in animation.
 */
package app.visualization.ar

import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.optimumvariance.R

class ArrowImageUpdater(
    private val owner: VisualizationTopBar,
    private val arrowDown: Boolean
) : () -> Unit {
    override fun invoke() {
        owner.getCollapseButton().setImageResource(
            if (arrowDown) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
        )
        ViewAnimator(owner.getCollapseButton(), AnimationType.ALPHA_IN, null).startWithOptionalDelay()
    }
}
