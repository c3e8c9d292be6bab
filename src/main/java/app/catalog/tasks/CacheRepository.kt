/*
 * Gives access to cached documents by id. instance builds a new CacheRepository over
 * DataLayer.instance on every read, and documentDao builds a new DocumentDao on every call.
 * DocumentDao runs one documents query for the id set and maps each row through the data layer's
 * store. duplicates is shared by every instance, keeps insertion order and is thread-safe for
 * single adds; iterating it needs a synchronized block on the set.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Document
import java.util.Collections

/**
 * The documents of the catalog cache (documents table), read by id, for the screens that describe
 * a document outside of the data objects (a failed file download).
 */
class CacheRepository private constructor(private val dataLayer: DataLayer) {

    /**
     * Reads documents of the cache.
     */
    inner class DocumentDao {
        /**
         * The documents with the given ids, as an ArrayList; an id not in the cache gives none.
         */
        fun documentsFor(ids: Set<Long>): List<Document> {
            val result = ArrayList<Document>()
            val documents = dataLayer.store()
            // use closes the cursor even when mapping a row throws.
            dataLayer.provider.getSqlRegistry().documents().queryDocuments(ids = ids).use { cursor ->
                while (cursor.moveToNext()) result.add(documents.toDocument(cursor))
            }
            return result
        }
    }

    fun documentDao(): DocumentDao = DocumentDao()

    /**
     * Two reads of instance give two different repositories over the same data layer.
     */
    companion object {
        /**
         * Over the data layer in use; null until the data layer is set up.
         */
        @JvmStatic
        val instance: CacheRepository?
            get() = DataLayer.instance?.let { CacheRepository(it) }

        /**
         * Fileables (id, type) found with more than one model or anchor document, kept until a bug
         * report takes them.
         */
        @JvmStatic
        val duplicates: MutableSet<Pair2<Long, String>> = Collections.synchronizedSet(LinkedHashSet())
    }
}
