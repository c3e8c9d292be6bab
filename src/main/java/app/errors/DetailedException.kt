/*
 * Unchecked exception carrying a non-null detail message and no cause.
 */
package app.errors

class DetailedException(detailMessage: String) : RuntimeException(detailMessage)
