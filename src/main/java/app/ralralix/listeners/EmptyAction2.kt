/*
 * Singleton no-argument callback whose invocation does nothing, for any Function0 slot.
 */
package app.ralralix.listeners

object EmptyAction2 : Function0<Unit> {

    override fun invoke() {
    }
}
