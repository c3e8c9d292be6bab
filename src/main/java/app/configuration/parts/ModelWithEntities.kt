package app.configuration.parts

import app.documents.cache.CachedDocument
import app.documents.cache.DownloadRequest
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * TODO: Replace [entities] [List] by a [Map] of Part id and [DownloadRequest].
 */
class ModelWithEntities<MODEL : Model3D<File>?> (val model: MODEL, documents: List<CachedDocument>) {

    /**
     * Documents without a pending download are dropped, so this list can be shorter than the
     * documents given.
     */
    val entities: List<DownloadRequest> = documents.mapNotNull { it.download }
}
