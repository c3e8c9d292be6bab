/*
 * Action whose run clears the items of host.dialogListener.outer.
 */
package app.cart.controller

import app.search.panel.Action

internal class FragmentRefresher(
    private val host: RemoveItemTask
) : Action {

    override fun run() {
        host.dialogListener.outer.clearItems()
    }

}
