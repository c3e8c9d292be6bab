/*
 * Turns a stored path into a File only when a regular file exists there; null, blank, absent or
 * directory paths give null.
 */
package com.talrerel.quadenix.core.storage

import java.io.File

/** The files the app keeps on the device (project photos) found from their stored paths. */
object LocalFiles {
    /** The photo file at [path] (a project's photo), or null when there is none on the device. */
    @JvmStatic
    fun photoFile(path: String?): File? {
        if (path.isNullOrBlank()) return null
        return File(path).takeIf { it.isFile }
    }
}
