/*
 * Adapts a Runnable to a Kotlin no-argument function by running it on each call.
 */
package app.configurator.buttons

class RunnableRunner(private val runnable: Runnable) : () -> Unit {
    override fun invoke() = runnable.run()
}
