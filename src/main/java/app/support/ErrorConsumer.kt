/*
 * Forwards every error from the Rx chain to the reportError method of the owner's
 * appOpeningManager.
 */
package app.support

import io.reactivex.rxjava3.functions.Consumer

/**
 * Error in the chain.
 */
class ErrorConsumer(val owner: FurnitureSingleLoader) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner.appOpeningManager.reportError(throwable)
    }
}
