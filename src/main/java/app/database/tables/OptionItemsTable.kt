/*
 * Caches option items in a local table and reads them back by link type. fetchRows maps each
 * incoming record to a single row, create builds the table and runs the schema statement from
 * OptionItemTables, and load drops the table or deletes its rows. queryOptionItems filters on link
 * type and on the reference and category collections.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.catalog.tasks.options.OptionLinkType
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.OptionItemSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.schema.OptionItemTables
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class OptionItemsTable(cacheManager: CacheManager, dataType: DataLayer.DataType) : CacheLoader(cacheManager, dataType), OptionItemSource {

    override val tableName = "option_items"

    private object OptionItemsMapper : Function<TypedValues, TableBatch> {
        override fun apply(from: TypedValues): TableBatch {
            val builder = ContentValueMaps()
            val rows = mutableListOf(builder)

            builder.putLong("_id", from.getLong("id"))
            // link_type is read with getStringOrEmpty, so this column gets a string even when the
            // record has none, while the other text columns may be null.
            builder.putString("link_type", from.getStringOrEmpty("link_type"))
            builder.putString("furniture_reference", from.getStringOrNull("furniture_reference"))
            builder.putString("item_reference", from.getStringOrNull("item_reference"))
            builder.putString("item_categories", from.getStringOrNull("item_categories"))

            return TableBatch("option_items", rows)
        }
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE option_items ("
            + "_id INTEGER PRIMARY KEY,"
            + "link_type TEXT,"
            + "furniture_reference TEXT,"
            + "item_reference TEXT,"
            + "item_categories TEXT"
            + " )")
        contentStore.execSQL(OptionItemTables.optionItemsQuery)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    /**
     * The link type is matched through its dbValue, and the reference and category collections are
     * applied to item_reference and item_categories through whereInOrNull.
     */
    override fun queryOptionItems(linkType: OptionLinkType, references: Collection<String>, categories: Collection<String>): DbCursor {
        val builder = QueryBuilder(200)
        builder.selectColumns("option_items", false, "_id", "item_reference", "item_categories", "furniture_reference")
        builder.fromTables("option_items")
        builder.whereEqualsString("option_items", "link_type", linkType.dbValue())
        builder.whereInOrNull("option_items", "item_reference", references)
        builder.whereInOrNull("option_items", "item_categories", categories)

        // The four types follow the select order _id, item_reference, item_categories,
        // furniture_reference, which differs from the table's column order.
        return contentStore.queryRows(builder.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING)
    }

    /**
     * true drops the table and false deletes every row while keeping it.
     */
    override fun load(consistent: Boolean) {
        if (consistent) {
            contentStore.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            contentStore.deleteRows(tableName, null)
        }
    }

    override fun fetchRows(call: ApiCall, items: Flowable<TypedValues>): Flowable<TableBatch> {
        return items.map(OptionItemsMapper)
    }
}
