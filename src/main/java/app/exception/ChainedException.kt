/*
 * Unchecked exception with a message and, optionally, a chained cause.
 */
package app.exception

class ChainedException : RuntimeException {
  constructor(message: String?) : super(message)
  constructor(message: String?, chained: Throwable?) : super(message, chained)
}
