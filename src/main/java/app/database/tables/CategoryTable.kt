/*
 * Defines the categories cache. It creates the categories table and the category-to-furniture link
 * table, and turns category API responses into row batches. The mapping strategy depends on the
 * call type: list, root or detail. Reads build SQL with QueryBuilder and return typed cursors.
 * Each cursor's list of column types must match the selected columns one for one, including the
 * two computed link flags added by addCategoryLinkColumns. Sorting comes from the given catalog,
 * or from the default catalog when that is missing.
 */
package app.database.tables

import app.util.ResourceHelper
import app.client.shared.core.datalayer.providers.cache.CategorySource
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType.BOOLEAN
import app.database.query.TypedCursor.ColumnType.LONG
import app.database.query.TypedCursor.ColumnType.STRING
import app.database.query.TypedValues
import app.database.schema.CategoryTables
import app.cache.manager.CacheManager
import app.cache.query.CategoryListMapper
import app.cache.query.CategoryRootMapper
import app.cache.query.CategoryRows
import app.text.util.PhotoStyle
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class  CategoryTable(cacheManager: CacheManager, dataType: DataType) : CacheLoader(cacheManager, dataType), CategorySource {

    override fun prepareDownloads(
        mode: ApiMode,
        refresh: Boolean,
        cacheTypes: Map<CacheManager.CacheType, Boolean>
    ): Completable {
        // The delete is deferred: nothing is removed until the Completable is subscribed. Every
        // row of TempRawData is then cleared; the mode, refresh and cache-type arguments are
        // ignored.
        return Completable.fromRunnable(Runnable { contentStore.deleteRows("TempRawData", null) })
    }

    override val tableName: String
        get() = "categories"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    public override fun create() {
        // Column order here fixes the first 16 entries of the type list in selectCategories.
        // Reordering or adding a column means updating that list too.
        contentStore.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY,parent_id INTEGER,name TEXT,reference TEXT,has_furnitures BOOLEAN,has_captures BOOLEAN,has_predefined_projects BOOLEAN,main_category BOOLEAN,catalog_id INTEGER,position INTEGER,short_name TEXT,subtitle TEXT,photo_style TEXT,parametric_entry_point TEXT,children_order TEXT,url TEXT )")
        contentStore.execSQL(CategoryTables.categoriesParentQuery)
        contentStore.execSQL(CategoryTables.categoriesCatalogQuery)
        contentStore.execSQL(CategoryTables.categoriesMainCategoryQuery)
        // category_links is created alongside categories because addCategoryLinkColumns and the
        // furniture filter in selectCategories query it.
        contentStore.execSQL("CREATE TABLE category_links (_id INTEGER PRIMARY KEY,category_id INTEGER,furniture_id INTEGER )")
        contentStore.execSQL("CREATE INDEX category_links_category_id_idx ON category_links(category_id ASC)")
        contentStore.execSQL("CREATE INDEX category_links_furniture_id_idx ON category_links(furniture_id ASC)")
    }

    override fun fetchRows(call: ApiCall, content: Flowable<TypedValues>): Flowable<TableBatch> {
        // Each category call type has its own mapping. Every other type, including a null type,
        // ends in IllegalArgumentException, so this table only accepts category calls.
        when (call!!.type) {
            ApiType.CATEGORY_LIST -> return content.map(CategoryRowMapper)
            ApiType.CATEGORY_ROOT -> {

                // The shared counter is reset under its lock when fetchRows is called, which
                // happens before the stream is subscribed. A second root fetch started while one
                // is still running would reset it again.
                synchronized(CategoryRows.lock) { CategoryRows.counter = 0 }

                return content.map(CategoryRootMapper)
            }
            // Detail responses are flat-mapped: one input row may yield any number of batches.
            // Errors are not delayed (false), and both concurrency and prefetch use the default
            // Flowable buffer size.
            ApiType.CATEGORY_DETAIL -> return content.flatMap(CategoryListMapper(contentStore),
                    false,
                    Flowable.bufferSize(),
                    Flowable.bufferSize())
            null, ApiType.ATTRIBUTE_LIST, ApiType.ATTRIBUTE_VALUE_LIST, ApiType.BRAND_LIST, ApiType.BUNDLE_LIST, ApiType.BUNDLE_DETAIL, ApiType.CAPTURE_MASKS, ApiType.CAPTURE_LIST, ApiType.CATALOG_LIST, ApiType.COLOR_LIST, ApiType.FABRIC_LIST, ApiType.FABRIC_DETAIL, ApiType.FUNCTION_LIST, ApiType.FURNITURE_LIST, ApiType.FURNITURE_DETAIL, ApiType.LANGUAGE_LIST, ApiType.MATERIAL_LIST, ApiType.PRODUCT_SHEET_FIELD_LIST, ApiType.SECTION_LIST, ApiType.SECTION_DETAIL, ApiType.UNIT_LIST, ApiType.CHANGE_BILLING_RECAP, ApiType.CHANGE_CLASSIC_DATABASE, ApiType.SOLUTION_CREATE_APPROXIMATIVE_SOLO, ApiType.DISCOUNT_LIST, ApiType.DISCOUNT_DETAIL, ApiType.DISCOUNT_APPLY, ApiType.LOGIN, ApiType.SYNCDATA_DETAIL, ApiType.SYNCDATA_GET, ApiType.SYNCDATA_PUT -> throw IllegalArgumentException("Unsupported api type : ${call.type}")
        }
    }

    public override fun load(dropFirst: Boolean) {
        val database = contentStore
        // Only the categories table is dropped or emptied here; category_links is left untouched
        // in both branches.
        if (dropFirst) {
            database.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            database.deleteRows(tableName, null)
        }
    }

    override fun selectCategories(id: Long?,
                                  reference: String?,
                                  catalog: Catalog?,
                                  parentId: Long?,
                                  furnitureId: Long?,
                                  mainCategory: Boolean): DbCursor {
        val sorting = catalog?.sorting()
        var categories = sorting?.categories
        // The catalog's own order applies only when the catalog, its sorting and its category
        // order are all non-null. Otherwise the default catalog's order is used, and the
        // double-bang calls throw if DataLayer.instance or that catalog is absent.
        if (catalog == null || sorting == null || categories == null) {
            categories = DataLayer.instance!!.catalogs().getCatalog(false)!!.sorting().categories
        }
        val query = QueryBuilder(600)
        query.selectColumns("categories", true)
        addCategoryLinkColumns(query)
        query.fromTables("categories")
        // With a furnitureId, the inner join keeps only categories that have a category_links row
        // for that furniture. A category with no link to it is excluded.
        furnitureId?.run {
            val linkJoin = QueryBuilder.JoinCondition("category_links", "category_id", "categories", "_id")
            linkJoin.whereEquals("category_links", "furniture_id", furnitureId)
            query.innerJoin(linkJoin)
        }
        // A null catalog, or a catalog without an id, adds no catalog filter, so categories from
        // every catalog are returned.
        catalog?.id?.let { query.whereEquals("categories", "catalog_id", it) }
        parentId?.let {
            // Any negative parentId goes to orWhereNull with the fixed value -1, not the given
            // number. For example, -5 and -1 build the same filter. Zero and positive ids use a
            // plain equality test.
            if (parentId < 0) {
                query.orWhereNull("categories", "parent_id", QueryBuilder.ComparisonOperator.EQUAL, (-1L).toString())
            } else {
                query.whereEquals("categories", "parent_id", it)
            }
        }
        if (mainCategory) {
            query.whereBoolean("categories", "main_category", true)
        }
        id?.run { query.whereEquals("categories", "_id", id) }
        reference?.run { query.whereEqualsString("categories", "reference", reference) }
        // Ordering rules: UNKNOWN, NAME_ASC and any other value sort by name ascending, NAME_DESC
        // by name descending, and CUSTOM by the stored position ascending. A null order also sorts
        // by name ascending.
        if (categories != null) {
            when (categories) {

                SortingOrder.UNKNOWN, SortingOrder.NAME_ASC -> query.orderBy("categories", "name", QueryBuilder.SortOrder.ASC)
                SortingOrder.NAME_DESC -> query.orderBy("categories", "name", QueryBuilder.SortOrder.DESC)
                SortingOrder.CUSTOM -> query.orderBy("categories", "position", QueryBuilder.SortOrder.ASC)
                else -> query.orderBy("categories", "name", QueryBuilder.SortOrder.ASC)
            }
        } else {
            query.orderBy("categories", "name", QueryBuilder.SortOrder.ASC)
        }
        // The 18 types are the 16 table columns in create order, followed by the furniture and
        // capture link flags as BOOLEAN. For example, the tenth entry, LONG, is position and the
        // seventeenth is the furniture flag.
        return contentStore.queryRows(query.toString(),
                LONG,
                LONG,
                STRING,
                STRING,
                BOOLEAN,
                BOOLEAN,
                BOOLEAN,
                BOOLEAN,
                LONG,
                LONG,
                STRING,
                STRING,
                STRING,
                STRING,
                STRING,
                STRING,
                BOOLEAN,
                BOOLEAN)
    }

    override fun selectSubcategories(parentId: Long): DbCursor {
        val query = QueryBuilder(500)
        // Only _id is selected from categories, so the cursor has three columns: the id as LONG
        // and the two link flags as BOOLEAN.
        query.selectColumns("categories", false, "_id")
        addCategoryLinkColumns(query)
        query.fromTables("categories")
        query.whereEquals(tableName, "parent_id", parentId)
        return contentStore.queryRows(query.toString(), LONG, BOOLEAN, BOOLEAN)
    }


    // Adds two 0/1 columns telling whether the category has linked furnitures and linked captures.
    fun addCategoryLinkColumns(query: QueryBuilder) {
        // Each flag is a CASE WHEN EXISTS subquery correlated on category_id = categories._id,
        // giving 1 or 0 and cast to INTEGER. The outer query must select from categories.
        // Furniture comes before capture, matching the order of the trailing BOOLEAN types in both
        // select methods.
        query.selectCast(QueryBuilder(250)
                .caseWhenExists(QueryBuilder(200)
                        .selectColumns("category_links", false, "furniture_id")
                        .fromTables("category_links")
                        .whereEqualsColumn("category_links", "category_id", tableName, "_id"), 1, 0), "INTEGER")

        // A category with several capture links still yields 1 here, because EXISTS stops at the
        // first match.
        query.selectCast(QueryBuilder(250).caseWhenExists(
                QueryBuilder(200)
                        .selectColumns("category_capture_links", false, "capture_id")
                        .fromTables("category_capture_links")
                        .whereEqualsColumn("category_capture_links", "category_id", tableName, "_id"), 1, 0), "INTEGER")
    }

    object CategoryRowMapper : Function<TypedValues, TableBatch> {
        override fun apply(row: TypedValues): TableBatch {
            val values = ContentValueMaps()
            val rows = ArrayList<ContentValueMaps>()
            // Name, short_name and url are read from the translation view of the row; the other
            // fields come straight from the row.
            val translations = create(row, null, false)
            values.putLong("_id", row.getLong("id"))
            values.putLong("parent_id", row.getLong("parent_id"))
            values.putString("name", translations.getStringOrNull("name"))
            // The list call stores the reference taken from the row.
            values.putString("reference", row.getStringOrNull("reference"))
            // A missing flag in the response is stored as false.
            ResourceHelper.putCachedBoolean(row, "has_furnitures", false, values, "has_furnitures")
            ResourceHelper.putCachedBoolean(row, "has_captures", false, values, "has_captures")
            ResourceHelper.putCachedBoolean(row, "has_predefined_projects", false, values, "has_predefined_projects")
            ResourceHelper.putCachedBoolean(row, "main_category", false, values, "main_category")
            values.putLong("catalog_id", row.getLong("catalog_id"))
            // The stored position comes from the server field position2, not from a field named
            // position.
            values.putLong("position", row.getLong("position2"))
            values.putString("short_name", translations.getStringOrNull("short_name"))
            values.putString("subtitle", row.getStringOrNull("subtitle"))
            // If photo_scale_policy is absent, the parent policy's server value is used.
            // safeFromValue then normalises it back to a server value.
            values.putString("photo_style", PhotoStyle.safeFromValue(row.getStringOrDefault("photo_scale_policy", PhotoStyle.PARENT_POLICY.serverValue())).serverValue())
            values.putString("parametric_entry_point", ParametricEntryPoint.safeFromValue(row.getStringOrNull("parametric_entry_point")).serverValue())
            // A missing children_order becomes the empty string before parsing, so safeFromValue
            // always receives a non-null value.
            values.putString("children_order", SortingOrder.safeFromValue(row.getStringOrEmpty("children_order")).serverValue())
            values.putString("url", translations.getStringOrNull("url"))
            rows.add(values)
            return TableBatch("categories", rows)
        }
    }

}
