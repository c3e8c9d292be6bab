/*
 * Fills a child FragmentTransaction for the recap. It is invoked as a function on a transaction,
 * adds one step to it, and leaves the commit to whoever runs it. The kind chooses between showing
 * a new list or item fragment, opened on the recap's targeted controller, and removing the owner
 * fragment.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecapItem
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecapList
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * What the recap ([ToolRecap]) shows in its container, as one child transaction: [kind] 0 the
 * list of its configurations (ToolRecapList), 1 one configuration's recap (ToolRecapItem), both
 * for the recap [owner]'s controller; 2 removes the fragment [owner] from the container.
 * [recapEmpty]: the container holds no fragment yet, so the new one is added rather than replacing.
 */
class RecapTransaction(
    private val kind: Int,
    private val owner: Any,
    private val recapEmpty: Boolean,
) : (FragmentTransaction) -> Unit {

    override fun invoke(transaction: FragmentTransaction) {
        // The owner's type depends on the kind: kinds 0 and 1 cast it to ToolRecap and kind 2
        // casts it to Fragment, so a mismatched pair fails with ClassCastException.
        when (kind) {
            0 -> show(transaction, ToolRecapList())
            1 -> show(transaction, ToolRecapItem())
            2 -> transaction.remove(owner as Fragment)
            else -> throw IllegalArgumentException("Unknown recap transaction: $kind")
        }
    }

    private fun show(transaction: FragmentTransaction, fragment: Fragment) {
        val recap = owner as ToolRecap
        // The list and the item find the recap's controller as their own targeted controller.
        fragment.arguments = Bundle().also {
            BaseFragment.putOpeningArguments(it, BaseFragment.OpeningMode.NORMAL, recap.getTargetedController())
        }
        // replace removes whatever the container holds before adding the new fragment and add does
        // not, so recapEmpty must match what the container actually holds.
        if (recapEmpty) {
            transaction.add(R.id.fragment_recap_container, fragment)
        } else {
            transaction.replace(R.id.fragment_recap_container, fragment)
        }
    }
}
