package app.lib.core.shared.logic.errors

/**
 * The device lacks the free space that the files still to download need; it is not retried.
 */
class NotEnoughSpaceException(detailMessage: String) : RuntimeException(detailMessage)
