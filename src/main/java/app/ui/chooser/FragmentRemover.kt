/*
 * Removes the given fragment within the supplied transaction using platform fade animations; this
 * class does not commit the transaction.
 */
package app.ui.chooser

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class FragmentRemover(private val fragment: Fragment) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out,
        )
        transaction.remove(fragment)
    }
}
