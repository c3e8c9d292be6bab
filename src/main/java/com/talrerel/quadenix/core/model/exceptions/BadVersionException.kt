package com.talrerel.quadenix.core.model.exceptions

/**
 * Thrown when the local data was written by a newer version of the app than this one; the
 * download is not retried automatically, as retrying cannot help.
 */
class BadVersionException(message: String) : Exception(message)
