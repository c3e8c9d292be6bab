/*
 * Keeps the tags cache table of id, catalog and name. fetchRows maps each server row into a
 * one-row batch, and load drops or empties the table before a reload.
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
 * Cache table of the tags that shades and other items can carry.
 */
class TagTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "tags"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // A tag holds only its name and catalog here. Which items carry it is recorded in
        // tag_links, through tag_id.
        contentStore.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,catalog_id INTEGER,name TEXT )")
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS tags")
        } else {
            contentStore.deleteRows("tags", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // Each emitted row becomes one batch for the tags table, mapped as the Flowable emits.
        return content.map(TagMapper)
    }

    private object TagMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            values.putLong("_id", row.getLong("id"))
            // catalog_id is read without a null fallback, while name may be stored as null.
            values.putLong("catalog_id", row.getLong("catalog_id"))
            values.putString("name", row.getStringOrNull("name"))
            return TableBatch("tags", arrayListOf(values))
        }
    }
}
