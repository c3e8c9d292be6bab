package app.ralralix.listeners

import androidx.fragment.app.FragmentManager
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/**
 * What [DeferredChildFragmentManagerAction] runs: the fragment ([outer]), the action given its
 * view holder and child fragment manager, and [skipQueue], set when the action is an update that
 * is dropped rather than kept for the next start (BaseFragment.queueStartUpdate's isUpdating).
 */
class ChildFragmentCapture(
    val outer: BaseFragment<BaseViewHolder>,
    val action: (BaseViewHolder, FragmentManager) -> Unit,
    val skipQueue: Boolean,
)
