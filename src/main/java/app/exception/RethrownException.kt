/*
 * Unchecked exception pairing a nullable message with a non-null cause.
 */
package app.exception

class RethrownException(message: String?, throwable: Throwable) :
  RuntimeException(message, throwable)
