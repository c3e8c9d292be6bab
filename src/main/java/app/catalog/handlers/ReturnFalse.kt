/*
 * Stateless function object that always returns false, usable in any () -> Boolean slot.
 */
package app.catalog.handlers

object ReturnFalse : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
