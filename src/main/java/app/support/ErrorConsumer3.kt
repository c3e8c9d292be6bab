package app.support

import p1.b.a.e.f

class ErrorConsumer3<T>(private val host: FurnitureSubscriber) : f<T> {
    /**
     * Assumes every emitted value is a Throwable; errors go to the shared manager.
     */
    override fun accept(throwable: T) {
        host.mManager.handleError(throwable as Throwable)
    }
}
