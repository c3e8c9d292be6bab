/*
 * Looks up a file directly under the app's private files directory and returns it only when it
 * exists as a regular file.
 */
package app.main.client.android.ui

import android.content.Context
import java.io.File

/**
 * The file [fileName] that the app keeps in its own files (a customisation shipped with the
 * catalog, such as the splash screen's animated logo), or `null` when there is none.
 */
fun getTypefaceFromFile(context: Context, fileName: String): File? {
    val file = File(context.filesDir, fileName)
    // A directory or a missing path gives null.
    return if (file.isFile) file else null
}
