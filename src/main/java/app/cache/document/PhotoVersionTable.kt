/*
 * Caches photo version records into photo_versions and gives the documents table each version's
 * file. fetchRows maps each API record to one row and parses the fileable type and orientation
 * into their enums. insertVersions and getSelectQuery hand off to DocumentHelper, the query using
 * "photo" as the file type and "photoversion" as the owning type. load drops or empties the table.
 */
package app.cache.document

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.PhotoVersionSource
import app.database.tables.CacheLoader
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.version.PhotoVersionTables
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.enums.documents.ItemOrientation
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class PhotoVersionTable(cacheManager: CacheManager, dataType: DataLayer.DataType) :
    CacheLoader(cacheManager, dataType), PhotoVersionSource {
    override fun insertVersions(map: Map<Long, PhotoVersionSource.Item>) {
        DocumentHelper.insertDocuments(contentStore, map)
    }

    override fun create() {
        contentStore.execSQL(PhotoVersionTables.photoVersionsCreate)
        contentStore.execSQL(PhotoVersionTables.photoVersionsQuery)
    }

    override fun fetchRows(
        call: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> = content.map { version ->
        val (types, orientations) = try {
            Pair(
                version.getStringOrNull("fileable_type")?.let { FileableType.safeFromValue(it) },
                version.getStringOrNull("orientation")?.let { ItemOrientation.safeFromValue(it) }
            )
        } catch (ignored: IllegalArgumentException) {
            return@map TableBatch(tableName, emptyList())
        }
        val rows = ContentValueMaps().apply {
            // The ids fall back to zero when absent, whereas lang_id is read with getLong and has
            // no such fallback.
            putLong("_id", version.getLongOrZero("id"))
            putLong("catalog_id", version.getLongOrZero("catalog_id"))
            putString("fileable_type", types)
            putLong("fileable_id", version.getLongOrZero("fileable_id"))
            putLong("lang_id", version.getLong("lang_id"))
            putString("orientation", orientations)
        }
        TableBatch(tableName, arrayListOf(rows))
    }

    override fun load(drop: Boolean) {
        val writer = contentStore

        if (drop) {
            writer.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            writer.deleteRows(tableName, null)
        }
    }

    /**
     * The item documents are matched on file_type "photo", and the version's own document is the
     * one whose fileable_type is "photoversion".
     */
    override fun getSelectQuery(): DbCursor =
        DocumentHelper.buildDocumentQuery(contentStore, tableName, "photo", "photoversion")

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
    override val tableName: String
        get() = "photo_versions"
}
