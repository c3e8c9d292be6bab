/*
 * Implements FileApp over rootDirectory by giving each DirectoryType a fixed folder beneath it,
 * created whenever its path is asked for. Other path calls only join names. Copying, deleting,
 * existence checks and all Document lookups go to the DocumentCache object, which finds its own
 * cache folder through Model.files() and may start downloads.
 */
package app.documents.cache

import com.google.android.gms.internal.measurement.zzds
import com.google.common.base.Charsets
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.OutputStreamWriter

abstract class BaseFileApp(val rootDirectory: File) : FileApp {
    /**
     * This is a plain case-sensitive suffix test: with extension "png", both "a.png" and "apng"
     * pass, so only a leading dot in extension limits matches to real extensions.
     */
    private class ExtensionFilter(private val extension: String) : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            return name.endsWith(extension)
        }
    }

    override fun copyFile(sCurrentLocation: String, sNewLocation: String): String? {
        return DocumentCache.copyFile(sCurrentLocation, sNewLocation)
    }

    override fun createFileStream(fileName: String): FileStream {
        return FileStreamWriter(fileName)
    }

    override fun delete(directory: String) {
        DocumentCache.deleteRecursively(File(directory))
    }

    override fun deleteIfExist(file: String?) {
        DocumentCache.deleteIfExists(file)
    }

    /**
     * mkdirs runs on every call and its result is ignored, so the absolute path is returned even
     * when the folder could not be made.
     */
    override fun directoryFor(type: DirectoryType): String {
        // Indexed by the declaration order of DirectoryType
        val dir = when (type.ordinal) {
            0 -> File(rootDirectory, "serverdata")
            1 -> File(rootDirectory, "roomCaptures")
            2 -> File(rootDirectory, "roomMasks")
            3 -> File(rootDirectory, "project_screenshots")
            4 -> File(rootDirectory, "tmp")
            else -> throw IllegalArgumentException("Unkown directory type : $type")
        }
        dir.mkdirs()
        return dir.absolutePath
    }

    override fun externalFileFor(type: ExternalDirectoryType, filename: String): String {
        return File(externalDirectoryFor(type), zzds.u0(filename)).absolutePath
    }

    override fun file(directory: String, filename: String): String {
        return File(directory, filename).absolutePath
    }

    override fun fileFor(type: DirectoryType, filename: String): String {
        return File(directoryFor(type), filename).absolutePath
    }

    override fun fileIfExist(file: String?): String? {
        return DocumentCache.existingFile(file)?.absolutePath
    }

    override fun fileNoDownload(document: Document): String? {
        return DocumentCache.fileWithoutDownload(document)?.absolutePath
    }

    override fun filePathOrUrl(document: Document): String? {
        return DocumentCache.pathOrUrl(document)
    }

    /**
     * File.listFiles yields null when directory is not a readable directory, and the !! then
     * throws NullPointerException. An existing empty folder gives an empty list, in no guaranteed
     * order.
     */
    override fun listFiles(directory: String, extension: String): List<String> {
        val files = File(directory).listFiles(ExtensionFilter(extension))!!
        val out: MutableList<String> = ArrayList(files.size)
        for (file in files) {
            out.add(file.absolutePath)
        }
        return out
    }

    /**
     * previousFile is deleted first and unconditionally, even when the move later fails. Example:
     * if c.png already exists, it is deleted, tmp/b.png is renamed to c.png, and that absolute
     * path is returned. A null newFilePath, a failed delete or a failed rename all yield null.
     */
    override fun updateUniqueFile(previousFile: String?, newFilePath: String?, newFileTarget: String): String? {
        DocumentCache.deleteIfExists(previousFile)
        newFilePath?.let {
            val newFileToMove = File(newFileTarget)
            if (!newFileToMove.exists() || newFileToMove.delete()) {
                if (File(newFilePath).renameTo(newFileToMove)) {
                    return newFileToMove.absolutePath
                }
            }
        }
        return null
    }


    /** Writes a string to file as UTF8.  */
    override fun writeStringToFile(filePath: String, csq: String) {
        // FileOutputStream truncates an existing file, and use closes the writer even if write
        // throws.
        val out = OutputStreamWriter(FileOutputStream(filePath), Charsets.UTF_8)
        out.use {
            out.write(csq)
            out.flush()
        }
    }

    /**
     * keepFileName reaches resolveFile as forceDownload, so true downloads again even when a
     * cached copy exists. The subdirectory flag comes from isCacheable, and an IOException yields
     * an empty string rather than null.
     */
    override fun file(document: Document, keepFileName: Boolean): String? {
        return try {
            DocumentCache.requestFile(DocumentCache.requestFor(document), keepFileName)?.absolutePath
        } catch (e: IOException) {
            ""
        }
    }

    /**
     * Resolves with no extra directory and the subdirectory flag set, downloading only when the
     * cached file is missing; an IOException yields null.
     */
    override fun file(document: Document): String? {
        return try {
            DocumentCache.getFile(document, true)?.absolutePath
        } catch (e: IOException) {
            null
        }
    }
}
