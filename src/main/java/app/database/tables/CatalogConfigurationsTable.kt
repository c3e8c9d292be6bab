/*
 * Cache table of per catalog settings, built on CacheLoader and its contentStore. create makes the
 * table and an index on catalog_id, and load empties the table or drops it. fetchRows maps each
 * row of the server content stream to a one-row batch for catalog_configurations.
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
 * Per catalog settings: the currency of its prices and the address of its web cart.
 */
class CatalogConfigurationsTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "catalog_configurations"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // _id holds the server's id, so each stored row keeps the identity the server gave it.
        contentStore.execSQL("CREATE TABLE catalog_configurations (_id INTEGER PRIMARY KEY,catalog_id INTEGER,currency TEXT,cart_url TEXT )")
        // Index for reading the settings of one catalog by catalog_id.
        contentStore.execSQL("CREATE INDEX catalog_configurations_catalog_id_idx ON catalog_configurations(catalog_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // Dropping also removes the index, so create has to run again before rows go in; deleting
        // rows keeps both the table and its index.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS catalog_configurations")
        } else {
            contentStore.deleteRows("catalog_configurations", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // One batch per row: a stream of n server rows gives n batches, each holding a single
        // value map.
        return content.map(CatalogConfigurationsMapper)
    }

    /**
     * A stateless object, so one instance maps every row of every load.
     */
    private object CatalogConfigurationsMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            // Both text columns are read with getStringOrNull, so a row without them is stored
            // with nulls there.
            values.putString("currency", row.getStringOrNull("currency"))
            values.putString("cart_url", row.getStringOrNull("cart_url"))
            return TableBatch("catalog_configurations", arrayListOf(values))
        }
    }
}
