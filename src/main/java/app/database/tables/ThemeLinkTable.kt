/*
 * Stores links between themes, zones and shades in the theme_links table and answers lookups by
 * theme id. create builds the table with indexes on theme_id and zone_id, fetchRows maps each
 * incoming record to a one-row batch, and load clears or drops the table. queryThemeLinks joins
 * each link to its shade in shades and returns a typed cursor. deleteOrphanLinks removes links
 * whose theme has no row in themes, so it only has an effect once themes holds data.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.ThemeLinkSource
import app.database.query.TypedCursor.ColumnType
import app.database.query.ContentValueMaps
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedValues
import app.text.util.Pair2
import app.util.ResourceHelper
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class ThemeLinkTable(
    source: CacheManager,
    table: DataLayer.DataType
) : CacheLoader(source, table), ThemeLinkSource {

    /**
     * Builds one SELECT over theme_links, inner-joined to shades on shade_id and limited to the
     * given theme ids. Any request type other than FULL_INFO or SHADE_ID_ONLY throws
     * IllegalArgumentException before a query runs.
     */
    override fun queryThemeLinks(themeIds: Collection<Long>, requestType: ThemeLinkSource.ThemeLinkRequestType): DbCursor {
        return this.contentStore.queryRows(QueryBuilder(300)
            .run {
                when (requestType) {
                    ThemeLinkSource.ThemeLinkRequestType.FULL_INFO -> {
                        selectColumns("theme_links", true)
                        selectColumns(
                            "shades",
                            false,
                            "reference",
                            "categories",
                            "family"
                        )
                    }
                    ThemeLinkSource.ThemeLinkRequestType.SHADE_ID_ONLY -> {
                        selectColumns("theme_links", true, "shade_id")
                    }
                    else -> throw IllegalArgumentException("Unsupported theme link request type : $requestType")
                }
            }
            .fromTables("theme_links")
            .innerJoin(QueryBuilder.JoinCondition("shades", "_id", "theme_links", "shade_id"))
            .whereIn("theme_links", "theme_id", themeIds)
            .toString(), *
            when (requestType) {
                // The column types must match the selected columns in order. FULL_INFO gives the
                // four LONG columns of theme_links as declared in create, followed by the STRING
                // columns reference, categories and family from shades. SHADE_ID_ONLY gives one
                // LONG.
                ThemeLinkSource.ThemeLinkRequestType.FULL_INFO ->
                    arrayOf<ColumnType>(ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING)
                ThemeLinkSource.ThemeLinkRequestType.SHADE_ID_ONLY ->
                    arrayOf<ColumnType>(ColumnType.LONG)
                else -> throw java.lang.IllegalArgumentException("Unsupported theme link request type : $requestType")
            }
        )
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun create() {
        // Create table.
        val tableCreate = "CREATE TABLE theme_links (_id INTEGER PRIMARY KEY,theme_id INTEGER,zone_id INTEGER,shade_id INTEGER )"
        this.contentStore.execSQL(tableCreate)
        // Create indexes.
        this.contentStore.execSQL("CREATE INDEX theme_links_theme_id_idx ON theme_links(theme_id ASC)")
        this.contentStore.execSQL("CREATE INDEX theme_links_zone_id_idx ON theme_links(zone_id ASC)")
    }

    /**
     * Each record becomes one row. Its id field goes into _id, so a record with an id already
     * present maps to the same primary key.
     */
    object ThemeLinkRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValues = ContentValueMaps()
            val contentValuesList = ArrayList<ContentValueMaps>()
            // content.
            contentValues.putLong("_id", theme.getLong("id"))
            contentValues.putLong("theme_id", theme.getLong("theme_id"))
            contentValues.putLong("zone_id", theme.getLong("zone_id"))
            contentValues.putLong("shade_id", theme.getLong("shade_id"))
            contentValuesList.add(contentValues)
            return TableBatch("theme_links", contentValuesList)
        }
    }

    override fun fetchRows(
        apiCall: ApiCall,
        content: Flowable<TypedValues>
    ): Flowable<TableBatch> = content.map(ThemeLinkRowMapper)

    /**
     * Selects the ids of links whose left-outer-joined themes row is missing, which shows as a
     * null themes._id, and hands that select to DatabaseCleaner for deletion from theme_links.
     * Example: a link with theme_id 7 is removed when there is no theme 7.
     */
    override fun deleteOrphanLinks() {
        val whereClause = QueryBuilder(200)
            .selectColumns("theme_links", true, "_id")
            .fromTables("theme_links")
            .also { ResourceHelper.joinLeftOuter("themes", "_id", "theme_links", "theme_id", it) }
            .whereEquals("themes", "_id", null)

        DatabaseCleaner.deleteItems(this.contentStore, "theme_links", whereClause)
    }

    /**
     * dropTable true removes the table, so create must run again before use; false keeps the
     * schema and deletes every row.
     */
    public override fun load(dropTable: Boolean) {
        if (dropTable) {
            ResourceHelper.execSQL("DROP TABLE IF EXISTS ", "theme_links", this.contentStore)
        } else {
            this.contentStore.deleteRows("theme_links", null)
        }
    }

    public override val tableName: String
        get() = "theme_links"
}
