/*
 * Plain unchecked exception, constructed with or without a detail message.
 */
package app.exception

class MessageException : RuntimeException {
  constructor() : super()
  constructor(detailMessage: String) : super(detailMessage)
}
