/*
 * Applies the three flags to the holder's views; hidden views use GONE, so they take no layout
 * space.
 */
package app.ui.chooser

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container

/**
 * Shows or hides the chooser's icons and toggles.
 */
class ChooserVisibilityUpdater(
    private val chooser: Chooser_Container.ContainerViewHolder,
    private val showFirstPair: Boolean,
    private val showToolbar: Boolean,
    private val showSecondary: Boolean,
) : () -> Unit {
    override fun invoke() {
        chooser.run {
            // The minus and plus icons share showFirstPair and always change together.
            minusIcon.visibility = if (showFirstPair) View.VISIBLE else View.GONE
            plusIcon.visibility = if (showFirstPair) View.VISIBLE else View.GONE
            // opacityToggle follows showToolbar, while applyEverywhereToggle follows
            // showSecondary.
            opacityToggle.visibility = if (showToolbar) View.VISIBLE else View.GONE
            applyEverywhereToggle.visibility = if (showSecondary) View.VISIBLE else View.GONE
        }
    }
}
