/*
 * Pairs a Document with its subdirectory flag for requestFile. Equality and hash use only dbId, so
 * two requests with the same database id count as duplicates in sets and maps.
 */
package app.documents.cache

import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.Serializable

class DownloadRequest(
    val document: Document,
    val useSubdirectory: Boolean
): Serializable {

    val dbId = document.dbId()
    val size = document.size()
    val directory = document.directory()

    override fun equals(other: Any?): Boolean = if (other != null && other.javaClass == DownloadRequest::class.java) {
        CommonUtils.equalsNullable((other as DownloadRequest).dbId, dbId)
    } else {
        false
    };

    override fun hashCode(): Int = CommonUtils.combineHash(0, dbId)
}
