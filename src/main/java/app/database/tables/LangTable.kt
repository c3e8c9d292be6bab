/*
 * Backs LangProvider with a local langs table and reads from catalog_lang_links. getLangsByIds and
 * getCatalogLangLinks build SELECTs with QueryBuilder and return typed cursors from contentStore.
 * create, fetchRows and load follow the same lifecycle as the other CacheLoader tables here:
 * create the schema, map each TypedValues record to a one-row TableBatch, and drop or empty the
 * table.
 */
package app.database.tables

import app.data.db.DbCursor
import app.data.db.DataLayer.DataType
import app.client.shared.core.datalayer.providers.cache.LangProvider
import app.core.DatabaseSession
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable

class LangTable(cacheManager: CacheManager, dataType: DataType?) : CacheLoader(cacheManager, dataType), LangProvider {
    override fun getLangsByIds(langIds: Set<Long>): DbCursor {
        val database: DatabaseSession = contentStore
        val query: QueryBuilder = QueryBuilder(100)
        query.selectColumns(tableName, true, "_id", "code")
        query.fromTables(tableName)
        query.whereIn(tableName, "_id", langIds)
        // The LONG, STRING types must stay in the order of the selected columns _id, code, or the
        // cursor misreads them.
        return database.queryRows(query.toString(), TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING)
    }

    override val linkedTables: List<Pair2<String, String>> = emptyList()
    override val tableName: String get() = "langs"

    override fun create() {
        // name and code reject nulls, so every record fetchRows maps must carry both or its insert
        // fails.
        contentStore.execSQL("CREATE TABLE " + tableName + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "name" + " TEXT NOT NULL,"
                + "code" + " TEXT NOT NULL"
                + " )")
    }

    public override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map { v: TypedValues ->
            val cv = ContentValueMaps()
            val batch: MutableList<ContentValueMaps> = ArrayList<ContentValueMaps>()
            cv.putLong("_id", v.getLongOrZero("id"))
            cv.putString("name", v.getStringOrNull("name"))
            cv.putString("code", v.getStringOrNull("code"))
            batch.add(cv)
            TableBatch("langs", batch)
        }
    }

    override fun load(recreate: Boolean) {
        val database: DatabaseSession = contentStore
        // recreate true drops langs entirely, so create() must run again before batches are
        // stored.
        if (recreate) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName)
        } else {
            database.deleteRows(tableName, null)
        }
    }

    /**
     * Reads catalog_lang_links, a table this class neither creates nor clears, returning lang_id
     * and fallback_lang_id as two LONG columns for rows whose catalog_id equals catalogId.
     */
    override fun getCatalogLangLinks(catalogId: Long): DbCursor {
        val database: DatabaseSession = contentStore
        val query: QueryBuilder = QueryBuilder(100)
        query.selectColumns(
                "catalog_lang_links",
                true,
                "lang_id",
                "fallback_lang_id")
        query.fromTables("catalog_lang_links")
        query.whereEquals("catalog_lang_links", "catalog_id", catalogId)
        return database.queryRows(
                query.toString(),
                TypedCursor.ColumnType.LONG,
                TypedCursor.ColumnType.LONG)
    }
}
