/*
 * Unchecked exception built on BaseException, with or without a detail message.
 */
package app.exception

class ArgumentException : BaseException {
  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)
}
