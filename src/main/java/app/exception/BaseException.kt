/*
 * Abstract unchecked root for ArgumentException and InvalidStateException, taking an optional
 * nullable message.
 */
package app.exception

/**
 * Base exception
 */
abstract class BaseException : RuntimeException {
  constructor() : super()
  constructor(message: String?) : super(message)
}
