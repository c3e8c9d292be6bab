package app.documents.cache

import app.core.base.data.util.function.Function
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.File

class CachedDocument(
    isUpToDate: Function<Document, Boolean>,
    val file: File,
    document: Document
) {
    val modifiedDate: Long = document.modifiedDate()
    /**
     * No request is built when the document is up to date and its file already exists, so
     * download stays null then.
     */
    val download: DownloadRequest? = if (isUpToDate.call(document) && file.exists())
        null
    else
        DocumentCache.requestFor(document)
}
