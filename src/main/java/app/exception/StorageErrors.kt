package app.exception

/**
 * Sorts storage errors. A full disk during a file download comes back as a plain
 * [TypedException] around the IOException (see `AndroidFileManager.download`).
 */
object StorageErrors {

    /** Whether [error], once unwrapped, says the device has no space left. */
    @JvmStatic
    fun isNotEnoughSpace(error: Throwable): Boolean = TypedException.isExactlyOf(ErrorUnwrapper.rootCause(error))
}
