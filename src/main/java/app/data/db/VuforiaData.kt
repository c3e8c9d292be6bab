/*
 * Verifies the AR marker set before use. The MARKERSET documents are taken from the fileable
 * documents and only the downloaded ones are kept. Each kept document's local file is then
 * checked, and the first failure raises a SimpleException.
 */
package app.data.db

import app.catalog.tasks.FileableDocuments
import app.errors.SimpleException
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.File

/**
 * The marker set the AR tracking recognises: the "markerset" documents of the content, which the
 * download keeps only when the app needs Vuforia data.
 */
class VuforiaData(private val documents: FileableDocuments) {

    /**
     * Checks that the marker set is on the device before AR starts, and gives its documents.
     * Throws [SimpleException] when no marker document is downloaded or a downloaded one lost its
     * file, so the caller can report it and go on without markers.
     */
    fun prepare(): List<Document> {
        val markers = documents.documentsOf(FileableType.MARKERSET, emptySet())
        val downloaded = markers.filter { it.isDownloaded }
        if (downloaded.isEmpty()) {
            // The count covers every marker document, downloaded or not, so "(3 marker documents)"
            // means three exist but none is downloaded, while "(0 marker documents)" means there
            // are none.
            throw SimpleException("No marker set downloaded (${markers.size} marker documents)")
        }
        downloaded.forEach { marker ->
            val path = marker.localPath
            // A marker with no local path is not checked and is returned as it is; a set path
            // whose file is gone stops the whole check.
            if (path != null && !File(path).exists()) {
                throw SimpleException("Marker set file missing: $path")
            }
        }
        return downloaded
    }
}
