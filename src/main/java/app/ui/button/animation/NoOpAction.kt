package app.ui.button.animation

/**
 * Action that does nothing.
 */
object NoOpAction: () -> Unit {
    /**
     * Used where an action is required but nothing should happen.
     */
    override fun invoke() = Unit
}
