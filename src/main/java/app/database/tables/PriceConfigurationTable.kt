/*
 * Keeps the price_configurations cache table. create builds the table, and load either drops it or
 * empties it before a reload. fetchRows turns each incoming server row into a one-row batch for
 * the table, and findById reads one configuration back as a cursor. The column names used by
 * create, the mapper and findById must stay in step, because findById declares its column types by
 * position.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Cache table of the price configurations: which variable of an item a price is computed from
 * and how it is applied.
 */
class PriceConfigurationTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), PriceConfigurationSource {

    override val tableName: String
        get() = "price_configurations"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // _id is the primary key, so the server id that the mapper stores must be unique within
        // the table.
        contentStore.execSQL("CREATE TABLE price_configurations (_id INTEGER PRIMARY KEY,variable TEXT,application TEXT )")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS price_configurations")
        } else {
            contentStore.deleteRows("price_configurations", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // Each emitted row becomes its own batch as the Flowable emits. An exception thrown while
        // mapping one row ends the stream with an error.
        return content.map(PriceConfigurationMapper)
    }

    /**
     * The configuration [id]: its id, variable and application.
     */
    override fun findById(id: Long): DbCursor {
        val builder = QueryBuilder(100)
        builder.selectColumns("price_configurations", false, "_id", "variable", "application")
        builder.fromTables("price_configurations")
        builder.addCondition("price_configurations", "_id", EQUAL, "?")
        // The id fills the single placeholder as text. The three column types follow the selected
        // columns in order: LONG for _id, then STRING for variable and application. An unknown id
        // gives a cursor with no rows.
        return contentStore.queryRows(builder.toString(), arrayOf(id.toString()), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING)
    }


    private object PriceConfigurationMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            // The server's id becomes the local _id. Variable and application are stored as null
            // when the row lacks them.
            values.putLong("_id", row.getLong("id"))
            values.putString("variable", row.getStringOrNull("variable"))
            values.putString("application", row.getStringOrNull("application"))
            return TableBatch("price_configurations", arrayListOf(values))
        }
    }
}
