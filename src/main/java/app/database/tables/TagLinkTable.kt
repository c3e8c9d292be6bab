/*
 * Keeps the tag_links cache table, which selectShades queries through EXISTS subqueries on
 * taggable_type, taggable_id and tag_id. Rows arrive through fetchRows and become one-row batches,
 * and load drops or empties the table before a reload. The two indexes defined in TagLinkTables
 * are created right after the table, since they need it to exist first.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.database.schema.TagLinkTables
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * Links a tag to a taggable item, named by its type and id.
 */
class TagLinkTable(cacheManager: CacheManager, dataType: DataLayer.DataType?) :
    CacheLoader(cacheManager, null) {

    override val tableName: String
        get() = "tag_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // A link names its item by type text plus integer id, for example the shade taggable type
        // together with a shade's _id.
        contentStore.execSQL("CREATE TABLE tag_links (_id INTEGER PRIMARY KEY,tag_id INTEGER,taggable_type TEXT,taggable_id INTEGER )")
        contentStore.execSQL(TagLinkTables.tagLinksTaggableQuery)
        contentStore.execSQL(TagLinkTables.tagLinksTagQuery)
    }

    /**
     * With drop the table is dropped; otherwise its rows are deleted.
     */
    override fun load(drop: Boolean) {
        if (drop) {
            contentStore.execSQL("DROP TABLE IF EXISTS tag_links")
        } else {
            contentStore.deleteRows("tag_links", null)
        }
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(TagLinkMapper)
    }

    private object TagLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            values.putLong("_id", row.getLong("id"))
            values.putLong("tag_id", row.getLong("tag_id"))
            // taggable_type may be stored as null when missing. The three ids are read with
            // getLong.
            values.putString("taggable_type", row.getStringOrNull("taggable_type"))
            values.putLong("taggable_id", row.getLong("taggable_id"))
            return TableBatch("tag_links", arrayListOf(values))
        }
    }
}
