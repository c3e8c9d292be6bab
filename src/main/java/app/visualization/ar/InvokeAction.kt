/*
 * Adapts a Kotlin function to the Callback interface, running it on each call.
 */
package app.visualization.ar

import com.talrerel.quadenix.core.utils.callbacks.Callback as ArCallback

class InvokeAction(
    val action: () -> Unit,
) : ArCallback {

    override fun call() {
        action()
    }
}
