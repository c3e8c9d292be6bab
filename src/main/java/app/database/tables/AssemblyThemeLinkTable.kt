/*
 * Stores links that tie a theme, a location and an accessory together. The table is filled from
 * incoming records and read back joined with the accessories table. fetchRows sends each record
 * through the mapper into a one-row batch, and load clears or drops the table before a refill.
 * selectLinksByTheme reads one theme's links with accessory details. deleteUnlinkedLinks removes
 * links whose theme row is absent, so running it before assembly_themes is filled would remove
 * links to themes not yet loaded.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeLinkGateway
import app.database.query.ContentValueMaps
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyThemeLinkTable(cacheManager: CacheManager, t: DataType)

    : CacheLoader(cacheManager, t), AssemblyThemeLinkGateway {
    override val tableName: String
        get() = "assembly_theme_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE assembly_theme_links (" +
                "_id INTEGER PRIMARY KEY," +
                "theme_id INTEGER," +
                "location_id INTEGER," +
                "accessory_id INTEGER " +
                ")")
        contentStore.execSQL(("CREATE INDEX assembly_theme_links_theme_id_idx ON " +
                "assembly_theme_links(theme_id ASC)")
        )
        contentStore.execSQL(("CREATE INDEX assembly_theme_links_location_id_idx ON " +
                "assembly_theme_links(location_id ASC)")
        )
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(AssemblyThemeLinkMapper)
    }

    override fun load(drop: Boolean) {
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS assembly_theme_links")
        else
            contentStore.deleteRows("assembly_theme_links", null)
    }

    override fun selectLinksByTheme(themeId: Long): DbCursor {
        val query = QueryBuilder(300)
        query.selectColumns("assembly_theme_links", true)
        // Three accessory columns come after the link table's columns, which fixes the column
        // order that the cursor types below depend on.
        query.selectColumns("accessories", false, "incremental_anchor_id", "reference", "family")
        query.fromTables("assembly_theme_links")
        // This is an inner join, so a link whose accessory_id has no accessories row is left out
        // of the result.
        query.innerJoin(QueryBuilder.JoinCondition("accessories", "_id", "assembly_theme_links", "accessory_id"))
        query.whereEquals("assembly_theme_links", "theme_id", themeId)
        // The seven types follow the select order: four LONGs for the link table's columns, then
        // BOOLEAN for incremental_anchor_id and STRING for reference and family. Adding or moving
        // a selected column means changing this list to match.
        return contentStore.queryRows(query.toString(),
                ColumnType.LONG, ColumnType.LONG, ColumnType.LONG, ColumnType.LONG,
                ColumnType.BOOLEAN, ColumnType.STRING, ColumnType.STRING)
    }

    override fun deleteUnlinkedLinks() {
        val query = QueryBuilder(200)
        query.selectColumns("assembly_theme_links", true, "_id")
        query.fromTables("assembly_theme_links")
        // Links whose theme no longer exists
        query.leftOuterJoin(QueryBuilder.JoinCondition("assembly_themes", "_id", "assembly_theme_links", "theme_id"))
        query.whereEquals("assembly_themes", "_id", null)
        // The select built above yields only link ids. DatabaseCleaner.deleteItems takes it
        // together with the table name to remove those rows.
        DatabaseCleaner.deleteItems(contentStore, "assembly_theme_links", query)
    }

    internal object AssemblyThemeLinkMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValuesList = ArrayList<ContentValueMaps>()
            val content = ContentValueMaps()
            content.putLong("_id", theme.getLong("id"))
            content.putLong("theme_id", theme.getLong("accessorization_theme_id"))
            content.putLong("location_id", theme.getLong("accessorization_location_id"))
            content.putLong("accessory_id", theme.getLong("accessory_id"))
            contentValuesList.add(content)
            return TableBatch("assembly_theme_links", contentValuesList)
        }
    }
}
