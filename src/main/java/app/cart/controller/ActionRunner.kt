/*
 * Rx consumer that invokes each received lambda on the thread delivering it.
 */
package app.cart.controller

import io.reactivex.rxjava3.functions.Consumer

object ActionRunner : Consumer<() -> Unit> {
    override fun accept(t: () -> Unit) {
        t()
    }
}
