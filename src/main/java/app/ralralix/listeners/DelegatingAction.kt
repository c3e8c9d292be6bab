/*
 * Adapts a single-argument view-holder action to the two-argument callback shape by passing the
 * holder alone.
 */
package app.ralralix.listeners

import app.showcase.BaseViewHolder

class DelegatingAction(val action: (BaseViewHolder) -> Unit) : Function2<BaseViewHolder, () -> Unit, Unit> {

    override fun invoke(p1: BaseViewHolder, p2: () -> Unit) {
        action(p1)
    }

}
