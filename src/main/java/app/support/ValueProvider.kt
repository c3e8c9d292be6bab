/*
 * Exposes a LazyContent's initialized flag as a () -> Boolean that reads it again on each call.
 */
package app.support

import app.showcase.LazyContent

class ValueProvider(
    private val source: LazyContent<*>
) : Function0<Boolean> {
    override fun invoke() = source.initialized
}
