/*
 * Returns a path in the cache's shared folder, creating the folder if needed and clearing any
 * earlier file of that name.
 */
package com.talrerel.quadenix.android.helpers

import android.content.Context
import java.io.File

/** The files the app writes to share (documents attached to mails), in its cache. */
object FileHelper {
    /**
     * A new file named [fileName] in the shared folder of the app's cache (which the file
     * provider shares); a file left there under that name is replaced.
     */
    @JvmStatic
    fun createFile(context: Context, fileName: String): File {
        val folder = File(context.cacheDir, "shared")
        folder.mkdirs()
        val file = File(folder, fileName)
        // The file is not created again here; the caller's first write makes it.
        if (file.exists()) file.delete()
        return file
    }
}
