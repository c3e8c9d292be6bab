package app.exception

import java.io.IOException

/**
 * Sorts download errors. A file the server refuses comes back as a [CodedWrapperException]
 * holding the HTTP status (see `AndroidFileManager.download`); a lost connection as an
 * IOException.
 */
object DownloadErrors {

    /** Whether [error], once unwrapped, is the failure of a download. */
    @JvmStatic
    fun isDownloadError(error: Throwable): Boolean =
        ErrorUnwrapper.rootCause(error).let { it is CodedWrapperException || it is IOException }
}
