/*
 * Rx action that, when run, schedules a refresh of the holder's home fragment.
 */
package app.home.menu

import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import io.reactivex.rxjava3.functions.Action

internal class HomeFragmentRunnable(private val holder: FragmentHolder) : Action {
    override fun run() {
        HomeFragment.scheduleRefresh(holder.outer)
    }
}
