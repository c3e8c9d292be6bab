/*
 * Keeps the local companies table, which holds per-company display settings, and resolves which
 * company owns a catalog, category or furniture. Server records pass through fetchRows, where the
 * mapper turns each one into a one-row TableBatch with a normalised visualization mode and false
 * as the default for both display flags. Reads go through selectCompaniesByForeignKey, which joins
 * through catalogs.company_id. findCompanyByCatalog takes the first row, and itemFromCursor builds
 * a Company from it and adds it to the DataLayer repository. The joins need the catalogs table,
 * plus the categories or furnitures table for those lookups.
 */
package app.database.tables

import app.cache.manager.CacheManager
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.JoinCondition
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.database.query.TypedCursor.ColumnType
import app.database.query.TypedValues
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Company
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class CompaniesTable(
    cacheManager: CacheManager,
    dataType: DataType?
) : CacheLoader(cacheManager, null) {

    override val tableName: String get() {
        return "companies"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return listOf()
    }

    override fun create() {
        contentStore.execSQL("CREATE TABLE companies (_id INTEGER PRIMARY KEY,visualization_mode VARCHAR,display_price BOOLEAN,display_catalog_background BOOLEAN )")
    }

    override fun fetchRows(call: ApiCall, data: Flowable<TypedValues>): Flowable<TableBatch> {
        return data.map(CompaniesMapper)
    }

    override fun load(clean: Boolean) {
        val database = contentStore
        if (clean) {
            database.execSQL("DROP TABLE IF EXISTS companies")
        } else {
            database.deleteRows("companies", null)
        }
    }

    private object CompaniesMapper : Function<TypedValues, TableBatch> {
        override fun apply(serverCapture: TypedValues): TableBatch {
            val contentValues = ContentValueMaps()
            val tableHandle = ArrayList<ContentValueMaps>()

            contentValues.putLong("_id", serverCapture.getLong("id"))
            // The text is read with VIEWER's server value as the default, turned into a Mode3d by
            // safeFromValue, and written back as that constant's serverValue. The column therefore
            // holds Mode3d's server form rather than the raw received text.
            contentValues.putString("visualization_mode", Mode3d.safeFromValue(
                    serverCapture.getStringOrDefault("visualization_mode", Mode3d.VIEWER.serverValue())).serverValue())
            // Both display flags are stored as false when the record gives no value.
            contentValues.putBoolean("display_price", serverCapture.getBooleanOrDefault("display_price", false))
            contentValues.putBoolean("display_catalog_background",
                    serverCapture.getBooleanOrDefault("display_catalog_background", false))
            tableHandle.add(contentValues)

            return TableBatch("companies", tableHandle)
        }
    }

    /**
     * Retrieve companies through catalogs.company_id, filtered by:
     * - catalog_id
     * - category_id
     * - furniture_id
     */
    fun selectCompaniesByForeignKey(foreignKey: Pair2<String, Long>): TypedCursor {
        // Every branch joins companies to catalogs on catalogs.company_id = companies._id. The
        // category and furniture branches add a second inner join from catalogs to the child table
        // and put the id filter on that join. For example, Pair2("furnitures", 42) yields the
        // company whose catalog holds furniture 42. Rows come back typed INT, STRING, BOOLEAN.
        val builder = QueryBuilder(400)
        val values = "companies"

        builder.selectColumns(values, true, "_id", "visualization_mode", "display_catalog_background")
        builder.fromTables(values)

        // Any first value other than "categories", "catalogs" or "furnitures" throws
        // IllegalArgumentException before a query runs.
        when (foreignKey.first) {
            "categories" -> {
                builder.innerJoin(JoinCondition("catalogs", "company_id", values, "_id"))
                val categoryCondition = JoinCondition("categories", "catalog_id", "catalogs", "_id")
                categoryCondition.whereEquals("categories", "_id", foreignKey.second)
                builder.innerJoin(categoryCondition)

                return contentStore.queryRows(builder.toString(),
                        ColumnType.INT, ColumnType.STRING, ColumnType.BOOLEAN)
            }
            "catalogs" -> {
                val catalogCondition = JoinCondition("catalogs", "company_id", values, "_id")
                catalogCondition.whereEquals("catalogs", "_id", foreignKey.second)
                builder.innerJoin(catalogCondition)

                return contentStore.queryRows(builder.toString(), ColumnType.INT, ColumnType.STRING, ColumnType.BOOLEAN)
            }
            "furnitures" -> {
                builder.innerJoin(JoinCondition("catalogs", "company_id", values, "_id"))
                val furnitureCondition = JoinCondition("furnitures", "catalog_id", "catalogs", "_id")
                furnitureCondition.whereEquals("furnitures", "_id", foreignKey.second)
                builder.innerJoin(furnitureCondition)

                return contentStore.queryRows(builder.toString(),
                        ColumnType.INT, ColumnType.STRING, ColumnType.BOOLEAN)
            }
            else -> throw IllegalArgumentException("Unknow company foreign key type !")
        }
    }

    /**
     * Only the first row is used, and use closes the cursor whether or not a row was found. A null
     * result means no company is joined to that catalog id.
     */
    fun findCompanyByCatalog(catalog: Catalog) : Company? {
        val cursor = selectCompaniesByForeignKey(Pair2("catalogs", catalog.id))
        return cursor.use {
            if (it.moveToNext()) itemFromCursor(it) else null
        }
    }

    /**
     * Reads columns by position 0, 1 and 2, so the cursor must follow the column order of
     * selectCompaniesByForeignKey. Each call adds the new Company to DataLayer.instance's
     * repository, and the !! throws if that instance is null.
     */
    fun itemFromCursor(cursor: TypedCursor): Company {
        val company = Company(
                cursor.getIntOrZero(0),
                cursor.getStringOrEmpty(1),
                cursor.getBoolean(2)
        )
        DataLayer.instance!!.repository.add(company)
        return company
    }

}
