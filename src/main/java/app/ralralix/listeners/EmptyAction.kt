package app.ralralix.listeners

/**
 * Action that does nothing.
 */
object EmptyAction : Function0<Unit> {

    /**
     * The body is empty, so calling it has no effect.
     */
    override fun invoke() {
    }
}
