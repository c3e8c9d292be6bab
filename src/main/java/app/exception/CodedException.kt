/*
 * Unchecked exception carrying a mutable error code, default zero, and a flag, default false.
 */
package app.exception

class CodedException : RuntimeException {
  @JvmField var errorCode = 0
  @JvmField var isFlagged = false

  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)
  constructor(message: String?, inner: Throwable?) : super(message, inner)
}
