package app.support

import android.content.Context
import java.io.File

/**
 * Temporary files of the app: kept in its cache directory, under a fixed name, so a new one
 * overwrites the last.
 */
object TempFiles {
    /** The temporary file [name] in [context]'s cache directory (not created). */
    fun getTempFile(context: Context, name: String): File = File(context.cacheDir, name)
}
