/*
 * Unchecked exception holding an immutable integer code plus either a message or a cause.
 */
package app.exception

class CodedWrapperException : RuntimeException {
  @JvmField val code: Int

  constructor(code: Int, detailMessage: String) : super(detailMessage) {
    this.code = code
  }

  constructor(code: Int, inner: Throwable?) : super(inner) {
    this.code = code
  }
}
