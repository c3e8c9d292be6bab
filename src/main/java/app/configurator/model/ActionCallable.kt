/*
 * Wraps a plain function as a Callable, running it on each call.
 */
package app.configurator.model

import java.util.concurrent.Callable

class ActionCallable(private val action: () -> Unit) : Callable<Unit> {
    override fun call() {
        return action.invoke()
    }
}
