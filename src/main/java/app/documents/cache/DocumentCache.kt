/*
 * Maps server Documents to files under the CACHE directory and fetches them through Model.files()
 * when needed. The usual path runs from requestFor, which builds a DownloadRequest, to
 * requestFile, which hands it to resolveFile. There cacheFile computes the target, and a download
 * runs if it was forced or the file is missing. cacheFile creates missing folders, so even lookups
 * that never download touch the disk. directoryCache is shared state that cacheDirectory fills
 * once per DirectoryType.
 */
package app.documents.cache

import app.core.base.data.util.function.Function
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.server.Document
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException

object DocumentCache {
    /**
     * These file types get a per-fileable subfolder from fileSubdirectory, and they form the
     * default folder list when cachedDocumentsByType is given no types.
     */
    val SUBDIRECTORIES = arrayOf(
        "anchor",
        "bin",
        "model",
        "param",
        "texture"
    )

    /**
     * Only cacheDirectory fills this map here, and it never evicts, so a resolved directory keeps
     * its File even after clearCache deletes the folder.
     */
    val directoryCache: MutableMap<DirectoryType, File> = LinkedHashMap()

    /**
     * The directoryCache entry survives this deletion; cacheDirectory recreates the folder on next
     * use because it checks exists on every call.
     */
    fun clearCache() {
        Model
            .files()
            .delete(
                cacheDirectory(DirectoryType.CACHE).absolutePath
            )
    }

    fun requestFor(document: Document): DownloadRequest = DownloadRequest(
        document,
        isCacheable(document)
    )

    fun copyFile(sCurrentLocation: String, sNewLocation: String?): String? {
        return try {
            val originFile = File(sCurrentLocation)
            val destinationFile = File(sNewLocation!!)
            FileUtils.copyFile(originFile, destinationFile)
            sNewLocation
        } catch (error: IOException) {
            null
        }
    }

    @Throws(IOException::class)
    fun recreateDirectory(directory: String): File {
        val dir = File(directory)
        if (dir.exists()) {
            FileUtils.deleteDirectory(dir)
        }
        // Because this step comes after the deletion, an existing directory is emptied and
        // rebuilt, and a false return from mkdirs becomes an IOException.
        if (!dir.mkdirs()) {
            throw IOException("Cannot create output folder : ${dir.absolutePath}")
        }
        return dir
    }

    fun deleteRecursively(fileOrDirectory: File?) {
        if (fileOrDirectory == null) return
        // Children go first because File.delete fails on a non-empty directory. A null listFiles
        // result skips them, and every delete failure passes silently.
        if (fileOrDirectory.isDirectory) {
            val children = fileOrDirectory.listFiles()
            children?.forEach { child ->
                this.deleteRecursively(child)
            }
            fileOrDirectory.delete()
        } else {
            fileOrDirectory.delete()
        }
    }

    fun deleteIfExists(filePath: String?) {
        if (filePath != null) {
            File(filePath).delete()
        }
    }

    // Returns subdirectory name
    fun fileSubdirectory(fileType: String, fileableType: String, fileableId: Long): String? =
        if (fileType in SUBDIRECTORIES)
            "$fileableType$fileableId"
        else
            null

    /**
     * Example: serverId 7, fileType texture, fileableType Room and fileableId 42 give "(id : 7)
     * texture of a Room with id 42".
     */
    fun describeDocument(document: Document): String {
        return StringBuilder(20)
            .append("(id : ")
            .append(document.serverId())
            .append(") ")
            .append(document.fileType())
            .append(" of a ")
            .append(document.fileableType())
            .append(" with id ")
            .append(document.fileableId())
            .toString()
    }

    fun requestFile(docRequest: DownloadRequest, forceDownload: Boolean): File? {
        return resolveFile(docRequest.document, docRequest.directory, docRequest.useSubdirectory, forceDownload)
    }

    fun resolveFile(
        document: Document,
        directory: String?,
        useSubdirectory: Boolean,
        forceDownload: Boolean
    ): File? {
        val cachedFile = cacheFile(document, directory, useSubdirectory)

        // A null cacheFile result means the document has no URL, so nothing is downloaded;
        // otherwise this check keeps url()!! from failing. The file is returned whether or not the
        // download left it on disk.
        if (cachedFile != null) {
            if (forceDownload || !cachedFile.exists()) {
                Model
                    .files()
                    .download(
                        document.serverId(),
                        document.url()!!,
                        cachedFile.absolutePath
                    )
            }

            return cachedFile
        }
        return null
    }

    /**
     * keepFileName becomes cacheFile's keepFileName with no directory. True gives the flat
     * fileableType-fileableId_serverId name, and false gives the URL-derived name in the cache
     * root.
     */
    fun getFile(document: Document, keepFileName: Boolean): File? {
        return resolveFile(document, null, keepFileName, false)
    }

    fun existingFile(filePath: String?): File? {
        if (filePath != null) {
            val f = File(filePath)
            if (f.exists()) {
                return f
            }
        }
        return null
    }

    /**
     * Uses the same directory and subdirectory flag that requestFor and DownloadRequest supply, so
     * it returns the path requestFile would fill, without downloading.
     */
    fun fileWithoutDownload(document: Document): File? {
        return cacheFile(document, document.directory(), isCacheable(document))
    }

    fun cacheFile(document: Document?, directory: String?, keepFileName: Boolean): File? {
        if (document == null || document.url() == null) {
            return null
        }

        // Example with no directory: fileableType Room, fileableId 42 and serverId 7 build
        // "Room-42_7." followed by a lowercased value taken from the URL, then pass through
        // zzds.u0.
        val documentFile = if (keepFileName) {
            val documentName = if (directory != null) {
                zzds.u0(zzds.l0(document.url()).lowercase(Locale.ENGLISH))
            } else {
                val fileName = StringBuilder(20)
                    .append(document.fileableType())
                    .append('-')
                    .append(document.fileableId())
                    .append('_')
                    .append(document.serverId())
                    .append('.')
                    .append(zzds.Z(zzds.l0(document.url())).lowercase(Locale.ENGLISH))
                    .toString()

                zzds.u0(fileName)
            }

            val cacheDirectory = if (directory != null) {
                File(
                    cacheDirectory(DirectoryType.CACHE),
                    directory
                )
            } else {
                cacheDirectory(DirectoryType.CACHE)
            }
            // This is needed only for a named subfolder, since cacheDirectory already guarantees
            // the cache root.
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs()
            }

            File(cacheDirectory, documentName)
        } else {
            val documentName = zzds.u0(zzds.l0(document.url()).lowercase(Locale.ENGLISH))

            File(cacheDirectory(DirectoryType.CACHE), documentName)
        }

        return documentFile
    }

    fun pathOrUrl(document: Document): String? {
        // Only the flat name in the cache root is checked, so a copy stored under a directory is
        // not found and the document URL, possibly null, is returned.
        val documentFile = cacheFile(document, null, true)
        return if (documentFile != null && documentFile.exists())
            zzds.Y(documentFile.absolutePath)
        else
            document.url()
    }

    fun cacheDirectory(type: DirectoryType): File {
        try {
            // getOrPut keeps the first File per type; an ExecutionException while resolving it is
            // rethrown as IllegalArgumentException with it as the cause.
            val dir = directoryCache.getOrPut(type) { File(Model.files().directoryFor(type)) }
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        } catch (error: ExecutionException) {
            throw IllegalArgumentException("Error during directory retrieving", error)
        }
    }

    fun isCacheable(document: Document): Boolean {
        val fileType = document.fileType()
        // A null fileType, datfile and xmlfile are not cacheable; this result becomes
        // DownloadRequest.useSubdirectory and so picks cacheFile's name scheme.
        return fileType != null && fileType != "datfile" && fileType != "xmlfile"
    }


    /**
     * Go through the provided list of documents and return the ones
     * of the requested types, grouped by type.
     * Every requested type has an entry, but some values of the map can be empty
     *
     * @param documents        list of documents, maybe not cached yet
     * @param supportedFolders document types to return, all subdirectories when empty
     * @return the documents grouped by file type
     */
    fun cachedDocumentsByType(
        isOutOfCurrentDate: Function<Document, Boolean>,
        documents: Collection<Document>,
        vararg supportedFolders: String
    ): Map<String, MutableList<CachedDocument>> {
        val cachedDocuments = mutableMapOf<String, MutableList<CachedDocument>>()
        val currentFolders = if (supportedFolders.isEmpty()) this.SUBDIRECTORIES else supportedFolders

        // Seeding every folder up front keeps each requested type present even with no documents,
        // and makes the !! below hold, since only matching types reach it.
        for (m in currentFolders) {
            cachedDocuments[m] = mutableListOf()
        }

        for (document in documents) {
            // Example: texture, Room and 42 give subfolder Room42. For a requested type outside
            // SUBDIRECTORIES it is null, and cacheFile uses the flat
            // fileableType-fileableId_serverId name instead.
            val fileableDirectory = fileSubdirectory(document.fileType(), document.fileableType().toString(), document.fileableId())

            if (document.fileType() in currentFolders) {
                val documentFile = cacheFile(document, fileableDirectory, true)

                if (documentFile != null) {
                    val actualList = cachedDocuments[document.fileType()]!!
                    // The predicate becomes CachedDocument's isUpToDate, so a true answer for an
                    // existing file leaves that entry's download null.
                    actualList.add(
                        CachedDocument(
                            isOutOfCurrentDate,
                            documentFile,
                            document
                        )
                    )
                }
            }
        }

        return cachedDocuments
    }
}
