/*
 * Cache table of the dressing rules for each zone, on CacheLoader's contentStore. create builds
 * the table and two indexes, and load deletes its rows or drops the table. fetchRows maps each
 * server row to a single-row batch that copies the ids and the four flags.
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
 * Dressing rules of a zone for one dressing, as assembly_configuration holds them for an
 * accessorization location.
 */
class DressingConfigurationTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "dressing_configuration"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // The four flags are declared BOOLEAN, a type name that SQLite gives numeric affinity.
        contentStore.execSQL("CREATE TABLE dressing_configuration (_id INTEGER PRIMARY KEY,dressing_id INTEGER,zone_id INTEGER,override BOOLEAN,filterable BOOLEAN,auto_apply_everywhere BOOLEAN,auto_add BOOLEAN )")
        // Separate indexes on dressing_id and zone_id let a lookup by either one alone use an
        // index.
        contentStore.execSQL("CREATE INDEX dressing_configuration_dressing_id_idx ON dressing_configuration(dressing_id ASC)")
        contentStore.execSQL("CREATE INDEX dressing_configuration_zone_id_idx ON dressing_configuration(zone_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // Dropping removes both indexes with the table, so create has to run again before rows are
        // loaded.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS dressing_configuration")
        } else {
            contentStore.deleteRows("dressing_configuration", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(DressingConfigurationMapper)
    }

    private object DressingConfigurationMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // The server id becomes _id, and dressing_id and zone_id are read with getLong.
            values.putLong("_id", row.getLong("id"))
            values.putLong("dressing_id", row.getLong("dressing_id"))
            values.putLong("zone_id", row.getLong("zone_id"))
            // Each flag is copied one to one with getBoolean.
            values.putBoolean("override", row.getBoolean("override"))
            values.putBoolean("filterable", row.getBoolean("filterable"))
            values.putBoolean("auto_apply_everywhere", row.getBoolean("auto_apply_everywhere"))
            values.putBoolean("auto_add", row.getBoolean("auto_add"))
            return TableBatch("dressing_configuration", arrayListOf(values))
        }
    }
}
