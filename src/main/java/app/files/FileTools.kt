/*
 * One helper that resolves a folder under the downloads directory and makes sure it exists before
 * returning it.
 */
package app.files

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import java.io.File

/** Folders of the app's exports, under its own downloads folder. */
object FileTools {

    /** The folder [relativePath] of the app's downloads folder, created if missing. */
    fun directoryFor(relativePath: String): File {
        val directory = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS), relativePath)
        // Also throws when a plain file already sits at that path, since it is not a directory and
        // mkdirs then fails.
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Could not create the folder ${directory.absolutePath}")
        }
        return directory
    }
}
