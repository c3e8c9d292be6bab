/*
 * Supplier that always returns false, usable as a default-value callback.
 */
package app.home.menu

internal object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
