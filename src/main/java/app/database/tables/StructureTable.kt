/*
 * Keeps the structures cache table. load drops or empties it, fetchRows maps each server row into
 * a one-row batch, and selectStructure reads back a single structure by id. The catalog_id index
 * serves lookups by catalog. selectStructure declares its column types by position, so they must
 * follow create's column order.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.StructureSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TypedCursor.ColumnType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Cache table of the structures, the carcasses a furniture is built on; rooms are structures
 * too, flagged by is_room.
 */
class StructureTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), StructureSource {

    override val tableName: String
        get() = "structures"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // There are five columns in this order, and selectStructure's types LONG, LONG, STRING,
        // STRING, BOOLEAN follow it one to one.
        contentStore.execSQL("CREATE TABLE structures (_id INTEGER PRIMARY KEY,catalog_id INTEGER,reference TEXT,name TEXT,is_room BOOLEAN )")
        contentStore.execSQL("CREATE INDEX structures_catalog_id_idx ON structures(catalog_id ASC)")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS structures")
        } else {
            contentStore.deleteRows("structures", null)
        }
    }

    /**
     * Selects every structures column for one _id, with the id passed as text for the single
     * placeholder. An unknown id yields a cursor with no rows.
     */
    override fun selectStructure(id: Long): DbCursor =
        contentStore.queryRows(
            QueryBuilder(120).selectColumns("structures", false).fromTables("structures")
                .addCondition("structures", "_id", EQUAL, "?").toString(),
            arrayOf(id.toString()),
            ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.BOOLEAN,
        )

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(StructureMapper)
    }

    /**
     * Maps each server row into a one-row batch for the structures table.
     */
    private object StructureMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // The server id becomes _id. reference and name may be null, while catalog_id and
            // is_room are read without a null fallback.
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putString("reference", row.getStringOrNull("reference"))
            values.putString("name", row.getStringOrNull("name"))
            values.putBoolean("is_room", row.getBoolean("is_room"))
            return TableBatch("structures", arrayListOf(values))
        }
    }
}
