/*
 * Keeps the local server_captures table and serves filtered, sorted reads of it; each row holds a
 * name, description, catalog id, camera values, a position and a rotation. Server records go
 * through fetchRows, where the mapper builds one row per record. It takes name, description and
 * position from a derived object and reads the camera numbers with getDoubleOrZero. selectCaptures
 * builds a single query whose column list always ends with a category column: either the linked
 * category_id or a constant -1. That way one typed column list passed to queryRows fits both
 * forms. The category filter needs the category_capture_links table.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.ServerCaptureSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.SortOrder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ServerCapturesTable(
    cacheManager: CacheManager,
    dataType: DataType
) : CacheLoader(cacheManager, dataType), ServerCaptureSource {

    /**
     * All three filters are independent. A null id or a null category set leaves that filter out,
     * while sortingOrder always picks an order.
     */
    override fun selectCaptures(id: Long?, categoriesIds: Set<Long>?, sortingOrder: SortingOrder): DbCursor {
        val builder = QueryBuilder(140)
        builder.selectColumns("server_captures", false)
        if (categoriesIds != null) {
            builder.selectColumns("category_capture_links", false, "category_id")
        } else {
            // Without a category filter, -1 stands in for the category id column.
            builder.select(-1L, false)
        }
        builder.fromTables("server_captures")

        // The inner join keeps only captures linked to at least one id in categoriesIds. A capture
        // linked to two of those ids comes back twice, once per category_id.
        if (categoriesIds != null) {
            val joinCondition = QueryBuilder.JoinCondition(
                "category_capture_links", "capture_id",
                "server_captures", "_id"
            )
            joinCondition.addIn("category_capture_links", "category_id", categoriesIds)
            builder.innerJoin(joinCondition)
        }

        // Filter by id.
        if (id != null) {
            builder.whereEquals("server_captures", "_id", id)
        }

        // Sort the rows.
        when (sortingOrder) {
            SortingOrder.LAST_UPDATE -> builder.orderBy("server_captures", "position", SortOrder.ASC)
            SortingOrder.ALPHABETICAL -> builder.orderBy("server_captures", "name", SortOrder.ASC)
            SortingOrder.ALPHABETICAL_REVERSE -> builder.orderBy("server_captures", "name", SortOrder.DESC)
            else -> builder.orderBy("server_captures", "name", SortOrder.ASC)
        }

        // Fifteen types: the fourteen server_captures columns in table order, then the category
        // column. That is _id as LONG, name and description as STRING, catalog_id as LONG, nine
        // BIG_DECIMAL for focal_length through rotation_z, then position and the category column
        // as LONG.
        return contentStore.queryRows(builder.toString()
            , ColumnType.LONG
            , ColumnType.STRING
            , ColumnType.STRING
            , ColumnType.LONG
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.BIG_DECIMAL
            , ColumnType.LONG
            , ColumnType.LONG)
    }

    override val tableName: String get() {
        return "server_captures"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE server_captures (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,catalog_id INTEGER,focal_length REAL,sensor_height REAL,position_x REAL,position_y REAL,position_z REAL,rotation_w REAL,rotation_x REAL,rotation_y REAL,rotation_z REAL,position REAL )")
        // Adds an ascending index on catalog_id alongside the table.
        contentStore.execSQL("CREATE INDEX server_captures_catalog_id_idx ON server_captures(catalog_id ASC)")
    }

    override fun fetchRows(call: ApiCall, data: Flowable<TypedValues>): Flowable<TableBatch> {
        return data.map(ServerCapturesMapper)
    }

    override fun load(clean: Boolean) {
        val database = contentStore
        if (clean) {
            database.execSQL("DROP TABLE IF EXISTS server_captures")
        } else {
            database.deleteRows("server_captures", null)
        }
    }

    private object ServerCapturesMapper : Function<TypedValues, TableBatch> {
        override fun apply(serverCapture: TypedValues): TableBatch {
            val contentValues = ContentValueMaps()
            val tableHandle = ArrayList<ContentValueMaps>()
            // name, description and position come from this object, made from the record; every
            // other field comes from the record itself.
            val translation = CacheLoader.create(serverCapture)

            contentValues.putLong("_id", serverCapture.getLong("id"))
            contentValues.putString("name", translation.getStringOrNull("name"))
            contentValues.putString("description", translation.getStringOrNull("description"))
            contentValues.putLong("catalog_id", serverCapture.getLong("catalog_id"))
            contentValues.putDouble("focal_length", serverCapture.getDoubleOrZero("focal_length"))
            contentValues.putDouble("sensor_height", serverCapture.getDoubleOrZero("sensor_height"))
            contentValues.putDouble("position_x", serverCapture.getDoubleOrZero("position_x"))
            contentValues.putDouble("position_y", serverCapture.getDoubleOrZero("position_y"))
            contentValues.putDouble("position_z", serverCapture.getDoubleOrZero("position_z"))
            contentValues.putDouble("rotation_w", serverCapture.getDoubleOrZero("rotation_w"))
            contentValues.putDouble("rotation_x", serverCapture.getDoubleOrZero("rotation_x"))
            contentValues.putDouble("rotation_y", serverCapture.getDoubleOrZero("rotation_y"))
            contentValues.putDouble("rotation_z", serverCapture.getDoubleOrZero("rotation_z"))
            contentValues.putDouble("position", translation.getDouble("position"))
            tableHandle.add(contentValues)

            return TableBatch("server_captures", tableHandle)
        }
    }

}
