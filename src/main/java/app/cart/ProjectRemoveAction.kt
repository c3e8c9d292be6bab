/*
 * When invoked, asks the recapListener reached through the item's outer to remove the project.
 */
package app.cart

import app.cart.RecapAdapter2.RecapItem

class ProjectRemoveAction     // FIELDS
    (val item: RecapItem) : () -> Unit {
    override operator fun invoke() {
        item.outer.recapListener.removeProject()
    }
}
