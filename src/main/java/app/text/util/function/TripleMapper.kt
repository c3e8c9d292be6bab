/*
 * A functional interface mapping three arguments to one result, usable as a Kotlin lambda.
 */
package app.text.util.function

/**
 * A function of three arguments.
 */
fun interface TripleMapper<A, B, C, R> {
    fun call(first: A, second: B, third: C): R
}
