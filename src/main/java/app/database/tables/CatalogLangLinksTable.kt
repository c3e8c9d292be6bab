/*
 * Cache table linking catalogs to their languages, on CacheLoader's contentStore. create builds
 * the table with an index on catalog_id, and load deletes its rows or drops it. fetchRows turns
 * each server row into a one-row batch holding the link and its fallback language.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * The languages of each catalog, with the language to fall back on when a text is missing.
 */
class CatalogLangLinksTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "catalog_lang_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // The fallback sits in the same row as lang_id, so each catalog and language pair carries
        // its own fallback.
        contentStore.execSQL("CREATE TABLE catalog_lang_links (_id INTEGER PRIMARY KEY,catalog_id INTEGER,lang_id INTEGER,fallback_lang_id INTEGER )")
        // Index for collecting a catalog's languages by catalog_id.
        contentStore.execSQL("CREATE INDEX catalog_lang_links_catalog_id_idx ON catalog_lang_links(catalog_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // A drop also removes the index, so create must run before the next insert; a delete keeps
        // the schema.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS catalog_lang_links")
        } else {
            contentStore.deleteRows("catalog_lang_links", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(CatalogLangLinksMapper)
    }

    private object CatalogLangLinksMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // All four ids are read with getLong and copied as they are; the server id becomes the
            // primary key _id.
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putLong("lang_id", row.getLong("lang_id"))
            values.putLong("fallback_lang_id", row.getLong("fallback_lang_id"))
            return TableBatch("catalog_lang_links", arrayListOf(values))
        }
    }
}
