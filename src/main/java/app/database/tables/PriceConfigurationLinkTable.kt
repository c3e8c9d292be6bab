/*
 * Cache table linking price configurations to the items they price, built on CacheLoader with the
 * given dataType and serving as a PriceConfigurationLinkSource. create builds the table with an
 * index on item type and id, and load deletes its rows or drops it. fetchRows maps each server row
 * to a one-row batch.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationLinkSource
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Links a price configuration to the items it prices, named by their type and id.
 */
class PriceConfigurationLinkTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), PriceConfigurationLinkSource {

    override val tableName: String
        get() = "price_configuration_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // configurable_type is text next to configurable_id, so one table holds links to items of
        // any type.
        contentStore.execSQL("CREATE TABLE price_configuration_links (_id INTEGER PRIMARY KEY,price_configuration_id INTEGER,configurable_type TEXT,configurable_id INTEGER )")
        // The composite index fits lookups of the links for one item by type and id; SQLite can
        // also use it for the type alone as its leading column.
        contentStore.execSQL("CREATE INDEX price_configuration_links_configurable_typeconfigurable_id_idx ON price_configuration_links(configurable_type, configurable_id )")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // Dropping removes the index too, so create must run again before rows are inserted.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS price_configuration_links")
        } else {
            contentStore.deleteRows("price_configuration_links", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(PriceConfigurationLinkMapper)
    }

    private object PriceConfigurationLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // The ids are read with getLong and the server id becomes _id.
            values.putLong("_id", row.getLong("id"))
            values.putLong("price_configuration_id", row.getLong("price_configuration_id"))
            // The type is read with getStringOrNull, so a row without one is stored with a null
            // type.
            values.putString("configurable_type", row.getStringOrNull("configurable_type"))
            values.putLong("configurable_id", row.getLong("configurable_id"))
            return TableBatch("price_configuration_links", arrayListOf(values))
        }
    }
}
