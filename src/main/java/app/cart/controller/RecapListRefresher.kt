/*
 * Rebuilds the controller's flat item list for the owner's list from the recaps that
 * AppController.provide returns, in the order header, optional summary, items, footer.
 */
package app.cart.controller

import app.analytics2.AppController
import app.cart.model.CartConfigItem
import app.cart.model.CartItemProject
import app.cart.model.CartProjectFooterItem
import app.cart.model.CartProjectHeaderItem
import io.reactivex.rxjava3.functions.Action

/**
 * Rebuilds the list items from the raw recaps, then notifies the listeners.
 */
internal class RecapListRefresher(private val owner: OwnerHolder) : Action {

    override fun run() {
        val controller = owner.outer
        // While the controller is inactive the items are left untouched, but listeners are still
        // notified below.
        if (controller.active) {
            controller.items.clear()
            val model = AppController.provide()
            model.recapsFor(owner.list).forEach {
                controller.items.add(CartProjectHeaderItem(it.project()))
                // The summary row is added only for multi-item recaps, so a recap whose
                // hasMultipleItems is true and that holds two items adds five entries: header,
                // summary, two items, footer.
                if (it.hasMultipleItems()) {
                    controller.items.add(
                        CartItemProject(
                            it.project(),
                            it.productCount(),
                            it.productsPriceAsString()
                        )
                    )
                }
                it.items().forEach {
                    controller.items.add(CartConfigItem(it))
                }
                controller.items.add(CartProjectFooterItem(it.project()))
            }
        }
        controller.listeners.expandableItems.forEach { it.onDataChanged() }
    }

}
