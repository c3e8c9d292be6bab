/*
 * Cache table of home pages and the reader for it. fetchRows turns each server row into one row,
 * with the shortcuts serialised to a JSON array. queryHomepages selects _id, url and shortcuts
 * ordered by position. readHomepage rebuilds a HomePage from the current cursor row, parsing that
 * JSON and adding the photo through the trend data. findById and HomepageSubscription both walk
 * the cursor through readHomepage.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.HomePage
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cache table of the home pages, the slides with shortcut buttons. The shortcuts of a page are
 * kept as a JSON array in one column, in the order the server sends them.
 */
class HomepageTable(manager: CacheManager, type: DataLayer.DataType?) :
    CacheLoader(manager, null) {

    override val tableName: String
        get() = "homepages"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        // No extra index: reads go by _id, the primary key, or scan the whole table ordered by
        // position.
        contentStore.execSQL("CREATE TABLE homepages (_id INTEGER PRIMARY KEY,catalog_id INTEGER,position INTEGER,url TEXT,shortcuts TEXT )")
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(HomepageRowMapper)
    }

    override fun load(dropFirst: Boolean) {
        if (dropFirst) {
            contentStore.execSQL("DROP TABLE IF EXISTS homepages")
        } else {
            contentStore.deleteRows("homepages", null)
        }
    }

    /** Queries the home pages by position, or only [homepageId] when given. */
    fun queryHomepages(homepageId: Long?): TypedCursor {
        val qb = QueryBuilder(100)
        // The order _id, url, shortcuts is what readHomepage reads as columns 0, 1 and 2, and
        // matches the LONG, STRING, STRING types below.
        qb.selectColumns("homepages", false, "_id", "url", "shortcuts")
        qb.fromTables("homepages")
        // With an id, one placeholder is added and bound to its string form; with null the
        // argument array is empty and every page is returned.
        if (homepageId != null) {
            qb.addCondition("homepages", "_id", EQUAL, "?")
        }
        qb.orderBy("homepages", "position", QueryBuilder.SortOrder.ASC)
        return contentStore.queryRows(
            qb.toString(),
            listOfNotNull(homepageId?.toString()).toTypedArray(),
            TypedCursor.ColumnType.LONG,
            TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.STRING
        )
    }

    /** Reads the home page the cursor is on, with its shortcuts and photo. */
    fun readHomepage(cursor: TypedCursor): HomePage {
        val shortcuts = ArrayList<HomePageShortcut>()
        // A null shortcuts column reads as an empty array, giving a page with no shortcuts.
        val array = JSONArray(cursor.getString(2) ?: "[]")
        for (i in 0 until array.length()) {
            val shortcut = array.getJSONObject(i)
            // An unknown type is kept as null, so the button shows but opens nothing.
            val type = HomePageShortcut.ShortcutType.values()
                .firstOrNull { it.name.equals(shortcut.optString("type"), ignoreCase = true) }
            shortcuts.add(
                HomePageShortcut(
                    shortcut.optString("title"),
                    type,
                    shortcut.optLong("target_id"),
                    shortcut.optString("target_reference")
                )
            )
        }
        val homePage = HomePage(cursor.getLongOrZero(0), shortcuts)
        homePage.url = cursor.getString(1)
        // Needs DataLayer.instance to be set; when it is null, the !! throws a
        // NullPointerException.
        DataLayer.instance!!.trendData().fillPhoto(homePage)
        return homePage
    }

    /** The home page [id], or an empty list when the cache has none. */
    fun findById(id: Long): List<HomePage> {
        val homePages = ArrayList<HomePage>()
        // _id is the primary key, so the list holds one page at most.
        queryHomepages(id).use { cursor ->
            while (cursor.moveToNext()) {
                homePages.add(readHomepage(cursor))
            }
        }
        return homePages
    }

    private object HomepageRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(values: TypedValues): TableBatch {
            val row = ContentValueMaps()
            row.putLong("_id", values.getLong("id"))
            row.putLong("catalog_id", values.getLong("catalog_id"))
            // A missing position is stored as 0.
            row.putLong("position", values.getLongOrZero("position"))
            row.putString("url", values.getStringOrNull("url"))
            val shortcuts = JSONArray()
            // Each shortcut becomes a JSON object with all four keys, with missing text as "" and
            // a missing target_id as 0. For example, {title: "A", target_id: 5} is stored as
            // {"title":"A","type":"","target_id":5,"target_reference":""}. Its empty type matches
            // no enum name on reading, so the shortcut's type reads back as null.
            for (shortcut in values.getMapList<Any>("shortcuts")) {
                val item = TypedValues(shortcut, false)
                shortcuts.put(
                    JSONObject()
                        .put("title", item.getStringOrEmpty("title"))
                        .put("type", item.getStringOrEmpty("type"))
                        .put("target_id", item.getLongOrZero("target_id"))
                        .put("target_reference", item.getStringOrEmpty("target_reference"))
                )
            }
            // The array is stored as text and parsed back by readHomepage in the same order.
            row.putString("shortcuts", shortcuts.toString())
            return TableBatch("homepages", arrayListOf(row))
        }
    }
}
