/*
 * Unchecked exception requiring a nullable message, with an optional cause.
 */
package app.exception

class WrappedException : RuntimeException {
  constructor(message: String?) : super(message)
  constructor(message: String?, inner: Throwable?) : super(message, inner)
}
