/*
 * Walks a documents query for the file and photo types of depth, turning each row into a
 * StorageEntry of database id, URL, local path and size.
 */
package app.lib.core.shared.data.access

import app.client.shared.core.datalayer.providers.cache.CacheTableListener
import app.configuration.bridge.LoadDepth
import app.data.db.DataLayer
import app.documents.cache.DocumentCache
import app.download.DocumentFilters
import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the files of the documents of [depth] not downloaded yet, each with the path the app
 * reads it from (`DocumentCache.fileWithoutDownload`).
 */
class MissingFilesOnSubscribe(
    private val documents: CacheTableListener,
    private val depth: LoadDepth
) : FlowableOnSubscribe<StorageEntry> {

    override fun subscribe(emitter: FlowableEmitter<StorageEntry>) {
        documents.queryDocuments(
            DocumentFilters.fileTypes(depth), DocumentFilters.photoFileableTypes(depth),
            emptySet(), null, false, null, null
        ).use { cursor ->
            while (!emitter.isCancelled && cursor.moveToNext()) {
                // Needs DataLayer.instance to be set; the row is read as a document through the
                // shared store.
                val document = DataLayer.instance!!.store().toDocument(cursor)
                // Rows without a URL or a local path are skipped without being reported.
                val url = document.url() ?: continue
                val file = DocumentCache.fileWithoutDownload(document) ?: continue
                emitter.onNext(StorageEntry(document.dbId(), url, file.absolutePath, document.size()))
            }
        }
        // By now use has closed the cursor, even if a row threw; completion is signalled after the
        // walk, also when it stopped for cancellation.
        emitter.onComplete()
    }
}
