/*
 * Caches assembly themes, each tied to an assembly through assembly_id and carrying a name, a
 * price, a default flag and a catalog position. The mapper turns each incoming record into one
 * row, and load clears or drops the table. There are two readers. One sums a whole assembly's
 * themes into a count and a price total. The other lists themes with optional id and default
 * filters in a chosen order. deleteUnlinkedThemes prunes themes whose assembly no furniture row
 * uses.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeDao
import app.database.query.ContentValueMaps
import app.database.query.DatabaseCleaner
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.SortOrder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

internal class AssemblyThemeTable(cacheManager: CacheManager, t: DataType)

    : CacheLoader(cacheManager, t), AssemblyThemeDao {
    override val tableName: String
        get() = "assembly_themes"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun create() {
        contentStore.execSQL("CREATE TABLE assembly_themes (" +
                "_id INTEGER PRIMARY KEY," +
                "name VARCHAR," +
                "price INTEGER," +
                "is_default INTEGER," +
                "assembly_id INTEGER," +
                "position INTEGER " +
                ")")
        contentStore.execSQL(("CREATE INDEX assembly_themes_assembly_id_idx ON " +
                "assembly_themes(assembly_id ASC)")
        )
        // This index backs the default-only filter in selectThemes.
        contentStore.execSQL(("CREATE INDEX assembly_themes_is_default_idx ON " +
                "assembly_themes(is_default ASC)")
        )
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        return content.map(AssemblyThemeMapper)
    }

    override fun load(drop: Boolean) {
        if (drop)
            contentStore.execSQL("DROP TABLE IF EXISTS assembly_themes")
        else
            contentStore.deleteRows("assembly_themes", null)
    }

    override fun deleteUnlinkedThemes() {
        val query = QueryBuilder(200)
        query.selectColumns("assembly_themes", true, "_id")
        query.fromTables("assembly_themes")
        // Themes whose assembly is used by no furniture
        query.leftOuterJoin(QueryBuilder.JoinCondition("furnitures", "assembly_id", "assembly_themes", "assembly_id"))
        query.whereEquals("furnitures", "_id", null)
        DatabaseCleaner.deleteItems(contentStore, "assembly_themes", query)
    }

    /**
     * Returns one row holding the number of the assembly's themes and the sum of their prices. Two
     * themes priced 10 and 15 give (2, 25.0). With no themes, SQL gives a count of 0 and a null
     * sum.
     */
    override fun selectByAssemblyId(assemblyId: Long): DbCursor {
        val queryBuilder = QueryBuilder(350)
        queryBuilder.count("*", false)
        queryBuilder.selectSum("assembly_themes", "price")
        queryBuilder.fromTables("assembly_themes")
        queryBuilder.whereEquals("assembly_themes", "assembly_id", assemblyId)
        return contentStore.queryRows(queryBuilder.toString(), ColumnType.LONG, ColumnType.DOUBLE)
    }

    override fun selectThemes(id: Long?, assemblyId: Long, isCurrentDocumentTheme: Boolean, sortingOrder: SortingOrder): DbCursor {
        val queryBuilder = QueryBuilder(400)
        queryBuilder.selectColumns("assembly_themes", true)
        queryBuilder.fromTables("assembly_themes")
        // A null id returns every theme of the assembly. A given id narrows the result to that
        // theme, and the theme must still belong to assemblyId or no row comes back.
        if (id != null)
            queryBuilder.whereEquals("assembly_themes", "_id", id)
        queryBuilder.whereEquals("assembly_themes", "assembly_id", assemblyId)
        // When the flag is false, is_default is not filtered, so default and non-default themes
        // both come back.
        if (isCurrentDocumentTheme)
            queryBuilder.whereBoolean("assembly_themes", "is_default", true)

        // The price orders sort on price, the two alphabetical orders sort on name, and catalog
        // order sorts on position. Any order not listed falls back to name ascending.
        when (sortingOrder) {
            SortingOrder.PRICE_DOWN -> queryBuilder.orderBy("assembly_themes", "price", SortOrder.DESC)
            SortingOrder.PRICE_UP -> queryBuilder.orderBy("assembly_themes", "price", SortOrder.ASC)
            SortingOrder.ALPHABETICAL_ORDER -> queryBuilder.orderBy("assembly_themes", "name", SortOrder.ASC)
            SortingOrder.REVERSED_ALPHABETICAL_ORDER -> queryBuilder.orderBy("assembly_themes", "name", SortOrder.DESC)
            SortingOrder.CATALOG_ORDER -> queryBuilder.orderBy("assembly_themes", "position", SortOrder.ASC)
            SortingOrder.NEWEST -> queryBuilder.orderBy("assembly_themes", "name", SortOrder.ASC)
            SortingOrder.OLDEST -> queryBuilder.orderBy("assembly_themes", "name", SortOrder.ASC)
            else -> queryBuilder.orderBy("assembly_themes", "name", SortOrder.ASC)
        }
        // The types follow the table's column order: _id, name, price, is_default, assembly_id,
        // position. Price is read as BIG_DECIMAL.
        return contentStore.queryRows(queryBuilder.toString(),
                ColumnType.LONG, ColumnType.STRING, ColumnType.BIG_DECIMAL, ColumnType.BOOLEAN, ColumnType.LONG, ColumnType.LONG
        )
    }

    internal object AssemblyThemeMapper : Function<TypedValues, TableBatch> {
        override fun apply(theme: TypedValues): TableBatch {
            val contentValuesList = ArrayList<ContentValueMaps>()
            val content = ContentValueMaps()
            // themeData wraps the same record. Its OrNull getters let name and price be stored as
            // null, while position uses the plain getter.
            val themeData = CacheLoader.create(theme)
            content.putLong("_id", theme.getLong("id"))
            // The assembly reference arrives as accessorization_assembly_id and is stored in
            // assembly_id, the column that the delete and both selects match on.
            content.putLong("assembly_id", theme.getLong("accessorization_assembly_id"))
            content.putString("name", themeData.getStringOrNull("name"))
            content.putDouble("price", themeData.getDoubleOrNull("price"))
            content.putBoolean("is_default", theme.getBoolean("is_default"))
            content.putDouble("position", themeData.getDouble("position"))
            contentValuesList.add(content)
            return TableBatch("assembly_themes", contentValuesList)
        }
    }
}
