/*
 * Unchecked BaseException subtype, raised with or without a detail message.
 */
package app.exception

class InvalidStateException : BaseException {
  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)
}
