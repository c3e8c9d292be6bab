/*
 * Replaces the holder's main content with the navigation fragment for the chooser and request.
 * When animate is set, it slides from the side that fromLeft picks; otherwise it uses the platform
 * fades.
 */
package app.ui.chooser

import androidx.fragment.app.FragmentTransaction
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.optimumvariance.R

class ChooserFragmentReplacer(
    private val fragmentHolder: ChooserFragmentHolder,
    private val state: Chooser_Container.ContainerViewHolder,
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        fragmentHolder.run {
            if (animate) {
                if (fromLeft) {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                } else {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                }
            } else {
                // Only enter and exit animations are given, so pop transitions get no custom
                // animation.
                transaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                )
            }
            transaction.replace(state.mainContent.id, Chooser_Container.getNavigationFor(chooser, request))
        }
    }
}
