/*
 * Reports each error from the subscription through the host's mManager.
 */
package app.support

import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer3<T : Any>(private val host: FurnitureSubscriber) : Consumer<T> {
    override fun accept(throwable: T) {
        host.mManager.reportError(throwable as Throwable)
    }
}
