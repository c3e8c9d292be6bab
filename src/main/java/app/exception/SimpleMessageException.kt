package app.exception

/**
 * An exception that only has a custom message
 */
class SimpleMessageException(message: String?) : RuntimeException(message)
