/*
 * Unchecked exception whose only constructor argument is a nullable cause.
 */
package app.exception

class WrapperException(cause: Throwable?) : RuntimeException(cause)
