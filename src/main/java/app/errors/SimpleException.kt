/*
 * Unchecked exception whose message may be null; it sets no cause.
 */
package app.errors

class SimpleException(message: String?) : RuntimeException(message)
