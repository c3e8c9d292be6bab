/*
 * Adapts a no-argument Kotlin function to a Runnable, calling it once per run.
 */
package app.splashscreen

class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
