/*
 * Runnable wrapper that runs the given Kotlin lambda each time it is run.
 */
package app.ralralix.listeners

class InvokeRunnable(val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }

}
