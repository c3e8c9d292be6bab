/*
 * Holds three IndexSql.createIndexSql strings for the categories table, one per column (parent_id,
 * catalog_id, main_category), each ascending, all built together when the object is first
 * accessed.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object CategoryTables {

    @JvmField
    val categoriesParentQuery: String = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "parent_id"
    )

    @JvmField
    val categoriesCatalogQuery: String = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id"
    )

    @JvmField
    val categoriesMainCategoryQuery: String = IndexSql.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "main_category"
    )

}
