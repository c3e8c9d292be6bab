/*
 * Defines the cached table that links category ids to capture ids, with an index on each id column
 * so lookups work from either side. Each fetched row becomes a one-row batch for that table. load
 * either drops the table or empties it. Other queries read this table through correlated EXISTS
 * subqueries.
 */
package app.database.tables

import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Link cache model to category/capture.
 */
class CategoryCaptureLinkTable internal constructor(cacheManager: CacheManager, dataType: DataType?) : CacheLoader(cacheManager, null) {
    public override val tableName = "category_capture_links"

    public override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    public override fun create() {
        contentStore.execSQL("CREATE TABLE category_capture_links (_id INTEGER PRIMARY KEY,category_id INTEGER,capture_id INTEGER )")
        // The two single-column indexes serve lookups by category (the subqueries in
        // CategoryTable) and lookups by capture.
        contentStore.execSQL("CREATE INDEX category_capture_links_category_id_idx ON category_capture_links(category_id ASC)")
        contentStore.execSQL("CREATE INDEX category_capture_links_capture_id_idx ON category_capture_links(capture_id ASC)")
    }

    public override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // Mapping is one-to-one: each incoming row yields exactly one TableBatch, whatever the API
        // call.
        return content.map(CategoryCaptureLinkRowMapper)
    }

    public override fun load(dropFirst: Boolean) {
        val database = contentStore
        if (dropFirst) {
            // DROP TABLE IF EXISTS does not fail on a missing table, but the table and both
            // indexes are gone until create runs again. The else branch keeps the schema and
            // deletes every row.
            database.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            database.deleteRows(tableName, null)
        }
    }

    private object CategoryCaptureLinkRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            val rows = ArrayList<ContentValueMaps>()
            // The server field "id" becomes the local primary key _id, so a repeated id collides
            // with the existing row instead of adding a second one.
            values.putLong("_id", row.getLong("id"))
            values.putLong("category_id", row.getLong("category_id"))
            values.putLong("capture_id", row.getLong("capture_id"))
            rows.add(values)
            return TableBatch("category_capture_links", rows)
        }
    }
}
