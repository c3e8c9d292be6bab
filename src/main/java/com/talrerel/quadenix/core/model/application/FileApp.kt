package com.talrerel.quadenix.core.model.application

import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.IOException

/**
 * The app's file system as the SDK sees it: its directories, the cached server documents and
 * their download, and plain file operations. All paths are absolute paths as strings.
 * [Model.files] returns the implementation [Model] was initialised with.
 */
interface FileApp {
    /** Empties the app's cache directories. */
    fun clearFileCache()

    /** Copies [sCurrentLocation] to [sNewLocation]; returns the new path, or null on failure. */
    fun copyFile(sCurrentLocation: String, sNewLocation: String): String?

    /** Opens [fileName] for writing, truncating it. */
    @Throws(IOException::class)
    fun createFileStream(fileName: String): FileStream

    /** Deletes a file or a directory with all its content. */
    fun delete(directory: String)

    /** Deletes [file] when it is given and exists. */
    fun deleteIfExist(file: String?)

    /** The app directory of [type], created if missing. */
    fun directoryFor(type: DirectoryType): String

    /** Downloads [url] into [absoluteFilePath]; [documentId] only names the document in errors. */
    @Throws(IOException::class)
    fun download(documentId: Long?, url: String, absoluteFilePath: String)

    /** The shared (user-visible) directory of [directoryType], created if missing. */
    fun externalDirectoryFor(directoryType: ExternalDirectoryType): String

    /** The path of [filename] in the shared directory of [type]. */
    fun externalFileFor(type: ExternalDirectoryType, filename: String): String

    /** The path of [filename] in [directory]. */
    fun file(directory: String, filename: String): String

    /** The local file of [document], downloaded first when needed ([keepFileName] forces it). */
    fun file(document: Document, keepFileName: Boolean): String?

    /** The local file of [document], downloaded first when missing; null on failure. */
    fun file(document: Document): String?

    /** The path of [filename] in the app directory of [type]. */
    fun fileFor(type: DirectoryType, filename: String): String

    /** [file] when it exists, else null. */
    fun fileIfExist(file: String?): String?

    /** The local file of [document] when already cached, without downloading it. */
    fun fileNoDownload(document: Document): String?

    /** The local file of [document] when cached, else its URL. */
    fun filePathOrUrl(document: Document): String?

    /** The files of [directory] whose names end with [extension]. */
    fun listFiles(directory: String, extension: String): List<String>

    /**
     * Replaces [previousFile] by moving [newFilePath] to [newFileTarget]; returns the new path, or
     * null when there is no new file or the move failed.
     */
    fun updateUniqueFile(previousFile: String?, newFilePath: String?, newFileTarget: String): String?

    /** Writes [csq] to [filePath] as UTF-8, replacing its content. */
    @Throws(IOException::class)
    fun writeStringToFile(filePath: String, csq: String)
}
