package app.ralralix.listeners

import androidx.lifecycle.Lifecycle
import app.showcase.BaseViewHolder

class DeferredParentFragmentManagerAction(
    private val owner: FragmentLifecycleCapture,
) : Function2<BaseViewHolder, Function0<Unit>, Unit> {

    /**
     * If the owner's fragment is at least `STARTED`, runs the owner's action at once with the
     * fragment's parent fragment manager. Otherwise the action is added to the fragment's
     * `startActions`, unless the owner's `skipQueue` flag is set.
     *
     * @param holder The view holder passed on to the owner's action.
     * @param action Not used.
     */
    override fun invoke(
        holder: BaseViewHolder,
        action: Function0<Unit>,
    ) {
        // Before STARTED, a fragment transaction through the manager could be unsafe, so the
        // action is deferred.
        if (owner.outer.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            owner.action(holder, owner.outer.parentFragmentManager)
        } else if (!owner.skipQueue) {
            // The owner's own action is queued, not the action parameter passed to this call.
            owner.outer.startActions.add(
                owner.action,
            )
        }
    }
}
