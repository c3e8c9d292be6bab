/*
 * Casts each received value to a Route and runs a ShadeLoadScope for it through the controller's
 * runWithScreen.
 */
package app.chooser.controller

import app.platform.routing.Route
import io.reactivex.rxjava3.functions.Consumer

class ShadeRouteConsumer(
    val owner: BaseProjectController,
) : Consumer<Any> {

    override fun accept(input: Any) {
        owner.scope.controller.runWithScreen(ShadeLoadScope(
            this,
            input as Route
        ))
    }
}
