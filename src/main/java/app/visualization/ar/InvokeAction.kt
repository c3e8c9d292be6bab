package app.visualization.ar

import app.ar.ArCallback

/**
 * Adapts a plain Kotlin lambda to the ArCallback interface.
 */
class InvokeAction(
    val action: () -> Unit,
) : ArCallback {

    override fun call() {
        action()
    }
}
