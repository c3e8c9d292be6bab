/*
 * A functional interface for a lookup that may find nothing.
 */
package app.core.util.functions

/**
 * Finds an [R] for an input [T], or null when there is none (a theme for a configuration).
 */
fun interface Retriever<T, R> {
    /**
     * Null means no result, and callers must handle it.
     */
    fun retrieve(input: T): R?
}
