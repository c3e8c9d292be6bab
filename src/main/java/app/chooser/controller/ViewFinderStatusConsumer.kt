/*
 * Passes each received render mode to the AR state controller, with false as the second argument.
 */
package app.chooser.controller

import io.reactivex.rxjava3.functions.Consumer

class ViewFinderStatusConsumer<T>(
        val owner: ViewFinderOwner) : Consumer<Short> {
    override fun accept(mode: Short) {
        owner.outer.arStateController.setRenderMode(mode, false)
    }
}
