/*
 * Adapts a single-argument view-holder action to the two-argument callback shape, forwarding only
 * the holder.
 */
package app.ralralix.listeners

import app.showcase.BaseViewHolder

class ForwardingAction(val action: (BaseViewHolder) -> Unit) : Function2<BaseViewHolder, () -> Unit, Unit> {

    override fun invoke(holder: BaseViewHolder, next: () -> Unit) {
        action(holder)
    }
}
