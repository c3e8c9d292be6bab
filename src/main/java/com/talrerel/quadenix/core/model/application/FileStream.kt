package com.talrerel.quadenix.core.model.application

import java.io.IOException

/** A text file being written piece by piece (reports, exports); opened by [FileApp.createFileStream]. */
interface FileStream {
    /** Writes [toAppend] at the end of the file and returns this stream, for chaining. */
    fun append(toAppend: String): FileStream

    /** Writes out what is buffered and releases the file. */
    @Throws(IOException::class)
    fun close()
}
