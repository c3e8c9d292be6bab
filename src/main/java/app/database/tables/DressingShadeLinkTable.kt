/*
 * Cache table of the shades each dressing allows per zone, on CacheLoader's contentStore. create
 * builds the table with a composite index and a shade index, and load deletes its rows or drops
 * it. fetchRows turns each server row into a one-row batch.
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
 * Links the shades a dressing allows on each of its zones.
 */
class DressingShadeLinkTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "dressing_shade_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE dressing_shade_links (_id INTEGER PRIMARY KEY,dressing_id INTEGER,zone_id INTEGER,shade_id INTEGER )")
        // The composite index (zone_id, dressing_id) serves lookups by zone and dressing together,
        // or by zone_id alone as its leading column, but not by dressing_id alone.
        contentStore.execSQL("CREATE INDEX dressing_shade_links_zone_iddressing_id_idx ON dressing_shade_links(zone_id, dressing_id )")
        // Separate index for finding the links that use a given shade.
        contentStore.execSQL("CREATE INDEX dressing_shade_links_shade_id_idx ON dressing_shade_links(shade_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        // A drop takes both indexes with it, so create must run before rows are inserted again.
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS dressing_shade_links")
        } else {
            contentStore.deleteRows("dressing_shade_links", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(DressingShadeLinkMapper)
    }

    private object DressingShadeLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // Every column is an id read with getLong; the server's id becomes _id.
            values.putLong("_id", row.getLong("id"))
            values.putLong("dressing_id", row.getLong("dressing_id"))
            values.putLong("zone_id", row.getLong("zone_id"))
            values.putLong("shade_id", row.getLong("shade_id"))
            return TableBatch("dressing_shade_links", arrayListOf(values))
        }
    }
}
