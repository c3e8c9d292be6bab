/*
 * Unchecked exception holding a non-null detail message and never a cause.
 */
package app.errors

class MessageException(detailMessage: String) : RuntimeException(detailMessage)
