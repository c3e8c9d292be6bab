/*
 * Wraps a Kotlin lambda as the app's Function interface, passing each argument and result through
 * unchanged.
 */
package app.configuration.accessory

import app.core.base.data.util.function.Function

class FunctionCallAdapter(
        private val function: (Any?) -> Any?
) : Function<Any?, Any?> {
    override fun call(t: Any?): Any? {
        return function(t)
    }
}
