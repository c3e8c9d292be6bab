package app.exception

/**
 * An exception that only has a custom message
 */
class NamedException(message: String?) : RuntimeException(message)
