/*
 * Cache table of dynamic field values per fieldable item, built on CacheLoader with the given
 * dataType. fetchRows maps each server row to a one-row batch that stores the value as text and,
 * when it parses as a double, again in numeric_value. query is the DynamicFieldLinkSource read. It
 * returns item id, field id and text value for a set of items of one type, using the index on type
 * and item id.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.client.shared.core.datalayer.providers.cache.DynamicFieldLinkSource
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * The values of the dynamic (product sheet) fields of each fieldable item. A value is kept as
 * text and, when it reads as a number, as a number too, so that range searches can compare it.
 */
class DynamicFieldLinkTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, dataType), DynamicFieldLinkSource {

    override val tableName: String
        get() = "dynamic_field_link"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // numeric_value is declared REAL, so the numeric text written into it is converted to a
        // number by SQLite's type affinity.
        contentStore.execSQL("CREATE TABLE dynamic_field_link (_id INTEGER PRIMARY KEY,dynamic_field_id INTEGER,fieldable_type TEXT,fieldable_id INTEGER,text_value TEXT,numeric_value REAL )")
        // The index matches query's filter: fieldable_type first, then fieldable_id.
        contentStore.execSQL("CREATE INDEX dynamic_field_link_fieldable_typefieldable_id_idx ON dynamic_field_link(fieldable_type, fieldable_id )")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS dynamic_field_link")
        } else {
            contentStore.deleteRows("dynamic_field_link", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(DynamicFieldLinkMapper)
    }

    /**
     * The field values of the items [fieldableIds] of [fieldableType]: item id, field id and value.
     */
    override fun query(fieldableIds: Collection<Long>, fieldableType: FieldableType): DbCursor {
        val builder = QueryBuilder(200)
        // Column order fieldable_id, dynamic_field_id, text_value matches the LONG, LONG, STRING
        // types passed to queryRows.
        builder.selectColumns("dynamic_field_link", false, "fieldable_id", "dynamic_field_id", "text_value")
        builder.fromTables("dynamic_field_link")
        builder.addCondition("dynamic_field_link", "fieldable_type", EQUAL, "?")
        // Adds an IN condition with one placeholder per id in fieldableIds.
        builder.whereInArgs("dynamic_field_link", "fieldable_id", fieldableIds.size)
        // Arguments follow the placeholders: the type's server value first, then each id as text;
        // ids [4, 9] give [serverValue, "4", "9"].
        val args = listOf(fieldableType.serverValue()) + fieldableIds.map { it.toString() }
        return contentStore.queryRows(builder.toString(), args.toTypedArray(), ColumnType.LONG, ColumnType.LONG, ColumnType.STRING)
    }


    private object DynamicFieldLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            values.putLong("_id", row.getLong("id"))
            values.putLong("dynamic_field_id", row.getLong("dynamic_field_id"))
            values.putString("fieldable_type", row.getStringOrNull("fieldable_type"))
            values.putLong("fieldable_id", row.getLong("fieldable_id"))
            val value = row.getStringOrNull("value")
            values.putString("text_value", value)
            values.putString("numeric_value", value?.takeIf { it.toDoubleOrNull() != null })
            return TableBatch("dynamic_field_link", arrayListOf(values))
        }
    }
}
