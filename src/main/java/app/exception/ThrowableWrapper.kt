/*
 * Unchecked exception that is either empty or wraps a nullable cause.
 */
package app.exception

class ThrowableWrapper : java.lang.RuntimeException {
  constructor() : super()
  constructor(inner: Throwable?) : super(inner)
}
