/*
 * Keeps the local collections table: it builds the table, empties or drops it, turns each server
 * record into one row, and reads rows back. Records arrive through fetchRows as a Flowable of
 * TypedValues. The mapper turns each record into a TableBatch holding one row for "collections";
 * storing that batch is left to the CacheLoader base. Reads go through selectCollectionsByIds.
 * deleteCollections prunes collections that no furniture row points to, so its query needs the
 * furnitures table to exist.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.CollectionSource
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.database.query.DatabaseCleaner
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class CollectionsTable(
    cacheManager: CacheManager,
    dataType: DataType
) : CacheLoader(cacheManager, dataType), CollectionSource {

    override fun deleteCollections() {
        // The left outer join keeps every collection and fills the furnitures columns with NULL
        // where no furniture has a matching collection_id. Requiring furnitures._id to be NULL
        // then leaves only the collection ids that nothing references. For example, with
        // collections 1 and 2 and furniture only in collection 1, only id 2 is selected.
        val builder = QueryBuilder(200)
        builder.selectColumns("collections", true, "_id")
        builder.fromTables("collections")
        builder.leftOuterJoin(QueryBuilder.JoinCondition("furnitures", "collection_id",
                "collections", "_id"))
        builder.whereEquals("furnitures", "_id", null)

        // Delete collections without furnitures.
        DatabaseCleaner.deleteItems(contentStore, "collections", builder)
    }

    override val tableName: String get() {
        return "collections"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE collections (_id INTEGER PRIMARY KEY,catalog_id INTEGER,name TEXT,reference TEXT,observation TEXT,technical_information TEXT,technical_description TEXT,style TEXT,provider_id INTEGER,provider_name TEXT,designer_name TEXT,congres TEXT,active BOOLEAN,web_sending BOOLEAN )")
    }

    /**
     * Maps record by record, so there is one batch per input record, in the same order. An
     * exception thrown by the mapper ends the Flowable with an error.
     */
    override fun fetchRows(call: ApiCall, data: Flowable<TypedValues>): Flowable<TableBatch> {
        return data.map(CollectionsMapper)
    }

    /**
     * Returns a cursor of (_id, name, technical_information) for the given ids, typed LONG,
     * STRING, STRING. Callers must read the columns in that order. Ids that are not in the table
     * simply yield no row.
     */
    override fun selectCollectionsByIds(collectionIds: Collection<Long>): DbCursor {
        val dataStore = contentStore
        val collectionsQuery = QueryBuilder(60)
        collectionsQuery.selectColumns("collections", false, "_id", "name", "technical_information")
        collectionsQuery.fromTables("collections")
        collectionsQuery.whereIn("collections", "_id", collectionIds)
        return dataStore.queryRows(collectionsQuery.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING)
    }

    /**
     * With clean, the whole table and its schema are dropped; otherwise the table is kept and its
     * rows are deleted with no condition.
     */
    override fun load(clean: Boolean) {
        val database = contentStore
        if (clean) {
            database.execSQL("DROP TABLE IF EXISTS collections")
        } else {
            database.deleteRows("collections", null)
        }
    }

    private object CollectionsMapper : Function<TypedValues, TableBatch> {
        override fun apply(collection: TypedValues): TableBatch {
            val handles = ArrayList<ContentValueMaps>()
            val row = ContentValueMaps()
            // Some fields are read through this object, which is made from the same record; the
            // others are read straight from the record.
            val cell = CacheLoader.create(collection)

            // The server's "id" becomes the local primary key, so a record whose id repeats one
            // already stored collides on _id.
            row.putLong("_id", collection.getLong("id"))
            row.putLong("catalog_id", collection.getLongOrZero("catalog_id"))
            row.strings["name"] = cell["name"]
            row.putString("reference", collection.getStringOrEmpty("reference"))
            row.putString("observation", collection.getStringOrNull("observation"))
            // The server key is "technical_informations", while the column is
            // "technical_information".
            row.putString("technical_information", cell.getStringOrNull("technical_informations"))
            row.putString("technical_description", collection.getStringOrNull("technical_description"))
            row.putString("style", collection.getStringOrNull("style"))
            row.putLong("provider_id", collection.getLong("provider_id"))
            row.putString("provider_name", collection.getStringOrNull("provider_name"))
            row.putString("designer_name", collection.getStringOrNull("designer_name"))
            row.putString("congres", collection.getStringOrNull("congres"))
            row.putBoolean("active", collection.getBoolean("active"))
            row.putBoolean("web_sending", collection.getBoolean("web_sending"))
            handles.add(row)

            return TableBatch("collections", handles)
        }
    }

}
