/*
 * Keeps the zone_links cache table, in which each row pairs a zone_id with a document_id.
 * ZonesTable joins it from zones._id and then on to documents.internal_id to find the zones held
 * by given documents. Rows come in through fetchRows as one-row batches, and load drops or empties
 * the table before a reload.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.ZoneLinkSource
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * One row per pairing of a model document with a zone it holds, as assembly_location_link
 * does for the accessorization locations.
 */
class ZoneLinksTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), ZoneLinkSource {

    override val tableName: String
        get() = "zone_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE zone_links (_id INTEGER PRIMARY KEY,zone_id INTEGER,document_id INTEGER )")
        // The composite index on document_id and then zone_id serves lookups that start from a
        // document.
        contentStore.execSQL("CREATE INDEX zone_links_document_idzone_id_idx ON zone_links(document_id, zone_id )")
        // This index serves joins that start from a zone, such as the zone_links join in zonesFor.
        contentStore.execSQL("CREATE INDEX zone_links_zone_id_idx ON zone_links(zone_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS zone_links")
        } else {
            contentStore.deleteRows("zone_links", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(ZoneLinksMapper)
    }

    private object ZoneLinksMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // All three columns are read with getLong, and the server id becomes _id.
            values.putLong("_id", row.getLong("id"))
            values.putLong("zone_id", row.getLong("zone_id"))
            values.putLong("document_id", row.getLong("document_id"))
            return TableBatch("zone_links", arrayListOf(values))
        }
    }
}
