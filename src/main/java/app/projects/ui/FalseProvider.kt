/*
 * Singleton function object that takes no arguments and always returns false.
 */
package app.projects.ui

internal object FalseProvider : () -> Boolean {

    override fun invoke() = false
}
