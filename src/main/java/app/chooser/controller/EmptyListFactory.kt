/*
 * Ignores its input and returns a new, empty, mutable ArrayList.
 */
package app.chooser.controller

object EmptyListFactory : (List<*>) -> List<Any?> {
    override fun invoke(it: List<*>) = ArrayList<Any?>()
}
