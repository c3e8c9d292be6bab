/*
 * Unchecked exception always built with a message and a cause, both nullable.
 */
package app.exception

class CauseException(message: String?, cause: Throwable?) :
  RuntimeException(message, cause)
