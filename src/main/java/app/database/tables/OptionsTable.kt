/*
 * Caches option rows tied to option items. OptionsMapper turns each incoming record into one row:
 * pipe-separated text fields are rebuilt entry by entry, and the price, ecotax, reference, name
 * and url values come from the values returned by create(from). create builds the table and then
 * runs the schema statement from OptionTables. queryByOptionItemIds returns every column for the
 * requested option item ids, and load either drops the table or deletes its rows.
 */
package app.database.tables

import app.cache.StringTrimmer
import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.OptionSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.schema.OptionTables
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class OptionsTable(cacheManager: CacheManager, dataType: DataLayer.DataType) : CacheLoader(cacheManager, dataType), OptionSource {

    override val tableName = "options"

    private object OptionsMapper : Function<TypedValues, TableBatch> {
        override fun apply(from: TypedValues): TableBatch {
            val builder = ContentValueMaps()
            val rows = mutableListOf(builder)
            // Only price, ecotax, reference, name and url are taken from these values, and every
            // other field is read from the raw record.
            val defaultValues = create(from)
            builder.putLong("_id", from.getLong("id"))
            builder.putLong("option_item_id", from.getLong("option_item_id"))
            builder.putString("variant_reference", from.getStringOrNull("variant_reference"))
            // List values are re-joined with '|' after trimming each entry
            builder.putString("shade_references", from.getStringOrNull("shade_references")?.split('|')?.joinToString("|", transform = StringTrimmer))
            // Each of the five custom string fields goes through the same split, trim and re-join
            // as shade_references, and null values stay null.
            builder.putString("c_string_1", from.getStringOrNull("c_string_1")?.split('|')?.joinToString("|", transform = StringTrimmer))
            builder.putString("c_string_2", from.getStringOrNull("c_string_2")?.split('|')?.joinToString("|", transform = StringTrimmer))
            builder.putString("c_string_3", from.getStringOrNull("c_string_3")?.split('|')?.joinToString("|", transform = StringTrimmer))
            builder.putString("c_string_4", from.getStringOrNull("c_string_4")?.split('|')?.joinToString("|", transform = StringTrimmer))
            builder.putString("c_string_5", from.getStringOrNull("c_string_5")?.split('|')?.joinToString("|", transform = StringTrimmer))
            // The five numeric custom fields are copied unchanged into REAL columns.
            builder.putDouble("c_number_1", from.getDouble("c_number_1"))
            builder.putDouble("c_number_2", from.getDouble("c_number_2"))
            builder.putDouble("c_number_3", from.getDouble("c_number_3"))
            builder.putDouble("c_number_4", from.getDouble("c_number_4"))
            builder.putDouble("c_number_5", from.getDouble("c_number_5"))
            // price and ecotax use getDoubleOrNull, so a missing value reaches putDouble as null
            // instead of a number.
            builder.putDouble("price", defaultValues.getDoubleOrNull("price"))
            builder.putDouble("ecotax", defaultValues.getDoubleOrNull("ecotax"))
            builder.putString("reference", defaultValues.getStringOrNull("reference"))
            builder.putString("name", defaultValues.getStringOrNull("name"))
            builder.putString("url", defaultValues.getStringOrNull("url"))

            return TableBatch("options", rows)
        }
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE options ("
                + "_id INTEGER PRIMARY KEY,"
                + "option_item_id TEXT,"
                + "variant_reference TEXT,"
                + "shade_references TEXT,"
                + "c_string_1 TEXT,"
                + "c_string_2 TEXT,"
                + "c_string_3 TEXT,"
                + "c_string_4 TEXT,"
                + "c_string_5 TEXT,"
                + "c_number_1 REAL,"
                + "c_number_2 REAL,"
                + "c_number_3 REAL,"
                + "c_number_4 REAL,"
                + "c_number_5 REAL,"
                + "price REAL,"
                + "ecotax REAL,"
                + "reference TEXT,"
                + "name TEXT,"
                + "url TEXT"
                + " )")
        contentStore.execSQL(OptionTables.optionsQuery)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * Returns the rows whose option_item_id is in the given collection, with no sort order set.
     */
    override fun queryByOptionItemIds(optionItemIds: Collection<Long>): DbCursor {
        val builder = QueryBuilder(40)
        builder.selectColumns("options", false)
        builder.fromTables("options")
        builder.whereIn("options", "option_item_id", optionItemIds)
        // The 19 types follow the table's column order: _id and option_item_id as LONG, seven text
        // columns, five custom numbers as DOUBLE, price and ecotax as BIG_DECIMAL, then reference,
        // name and url, so a new column needs its type added at the same position.
        return contentStore.queryRows(builder.toString(),
            ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING,
            ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.DOUBLE,
            ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.DOUBLE, ColumnType.BIG_DECIMAL,
            ColumnType.BIG_DECIMAL, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING
        )
    }

    /**
     * A consistent load drops the table, and any other load deletes all of its rows and keeps the
     * table.
     */
    override fun load(consistent: Boolean) {
        if (consistent) {
            contentStore.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            contentStore.deleteRows(tableName, null)
        }
    }

    /**
     * Each incoming record becomes exactly one single-row batch, in the same order as the input.
     */
    override fun fetchRows(call: ApiCall, items: Flowable<TypedValues>): Flowable<TableBatch> {
        return items.map(OptionsMapper)
    }
}
