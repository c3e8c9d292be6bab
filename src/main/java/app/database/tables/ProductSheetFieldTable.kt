/*
 * Caches product sheet field definitions. It creates a single table in which type, name, position
 * and search_type are required columns. It maps each fetched row into one batch, and reads fields
 * filtered by catalog and by id. Rows whose field type or search type cannot be parsed produce an
 * empty batch, so the stream goes on without them. load drops or empties the table.
 */
package app.database.tables

import app.client.shared.core.datalayer.providers.cache.ProductSheetFieldSource
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ProductSheetFieldTable(cacheManager: CacheManager, dataType: DataType) : CacheLoader(cacheManager, dataType), ProductSheetFieldSource {

    override val tableName: String
        get() = "product_sheet_field"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    public override fun create() {
        contentStore.execSQL("CREATE TABLE product_sheet_field (_id INTEGER PRIMARY KEY,catalog_id INTEGER NOT NULL,type TEXT NOT NULL,name TEXT NOT NULL,position INTEGER NOT NULL,icon TEXT,units TEXT,search_type TEXT NOT NULL,search_name TEXT )")
    }

    public override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(Function { row: TypedValues  ->
            val type: FieldType
            val searchType: FieldSearchType
            // Only the two enum parses are guarded. An IllegalArgumentException from either makes
            // the row an empty batch; errors raised later in the mapping still reach the stream.
            try {
                type = FieldType.safeFromValue(row.getStringOrEmpty("field_type"))
                searchType = FieldSearchType.safeFromValue(row.getStringOrEmpty("search_type"))
            } catch (e: IllegalArgumentException) {
                // The empty batch still names the table, so downstream code receives a batch with
                // zero rows for this input.
                return@Function TableBatch(tableName, emptyList<ContentValueMaps>())
            }

            val values = ContentValueMaps()
            val rows = ArrayList<ContentValueMaps>()
            val translations = create(row, null, false)
            values.putLong("_id", row.getLong("id"))
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putString("type", type.serverValue())
            // Name is read with the index operator rather than getStringOrNull, while the column
            // is declared NOT NULL.
            values.putString("name", translations["name"])
            values.putDouble("position", translations.getDouble("position"))
            values.putString("icon", row.getStringOrNull("icon"))
            values.putString("units", translations.getStringOrNull("units"))
            values.putString("search_type", searchType.serverValue())
            values.putString("search_name", translations.getStringOrNull("search_name"))
            rows.add(values)
            TableBatch(tableName, rows)
        })
    }

    public override fun load(dropFirst: Boolean) {
        val database = contentStore
        // After a drop the table no longer exists until create runs again; the else branch keeps
        // the schema and deletes every row.
        if (dropFirst) {
            database.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            database.deleteRows(tableName, null)
        }
    }

    override fun selectProductSheetFields(catalogId: Long?, productSheetFieldIds: Collection<Long>): DbCursor {
        val query = QueryBuilder(100).selectColumns(tableName, false)
                .fromTables(tableName)
        // A null catalogId adds no catalog filter.
        catalogId?.run { query.whereEquals(tableName, "catalog_id", catalogId) }
        // An empty id collection adds no id filter. For example, (null, emptyList) returns every
        // stored field, and (3, [7, 9]) returns ids 7 and 9 of catalog 3 only.
        if (!productSheetFieldIds.isEmpty()) {
            query.whereIn(tableName, "_id", productSheetFieldIds)
        }
        val database = contentStore
        val sql = query.toString()
        // The nine types follow the table's column order from create: _id, catalog_id, type, name,
        // position, icon, units, search_type, search_name.
        return database.queryRows(sql,
                LONG,
                LONG,
                STRING,
                STRING,
                LONG,
                STRING,
                STRING,
                STRING,
                STRING)
    }

}
