/*
 * A single-method interface that maps one input to one result, for the SDK's callbacks.
 */
package app.core.base.data.util.function

/**
 * A function from [T] to [R] that the SDK calls back into the app with.
 */
fun interface Function<T, R> {
    /**
     * It is a fun interface, so Kotlin callers can pass a lambda.
     */
    fun call(input: T): R
}
