package app.ui.button.animation

/**
 * Wrapper to run action inside a Runnable.
 */
class InvokeRunnable(private val action: () -> Unit) : Runnable {
    /**
     * Lets a Kotlin function be posted wherever a Runnable is required.
     */
    override fun run() = action()
}
