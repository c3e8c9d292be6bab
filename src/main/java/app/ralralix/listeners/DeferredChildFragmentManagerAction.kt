package app.ralralix.listeners

import androidx.lifecycle.Lifecycle
import app.showcase.BaseViewHolder

class DeferredChildFragmentManagerAction(private val owner: ChildFragmentCapture) :
    Function2<BaseViewHolder, Function0<Unit>, Unit> {

    /**
     * If the owner's fragment is at least `STARTED`, runs the owner's action at once with the
     * fragment's child fragment manager. Otherwise the action is added to the fragment's
     * `startUpdates`, unless the owner's `skipQueue` flag is set.
     *
     * @param holder the view holder passed on to the owner's action.
     * @param action not used.
     */
    override fun invoke(
        holder: BaseViewHolder,
        action: Function0<Unit>,
    ) {
        // Before STARTED the action is deferred instead of using the child fragment manager.
        if (owner.outer.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            owner.action(holder, owner.outer.childFragmentManager)
        } else if (!owner.skipQueue) {
            // The owner's own action is queued in startUpdates, not the action parameter passed to
            // this call.
            owner.outer.startUpdates.add(
                owner.action,
            )
        }
    }
}
