/*
 * Adapts a Kotlin function into an RxJava Consumer, forwarding each value.
 */
package app.configurator.load

import io.reactivex.rxjava3.functions.Consumer

internal class FunctionConsumer<T : Any>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
