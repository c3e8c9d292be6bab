/*
 * Holds the IndexSql.createIndexSql string for shade_categories over parent_id, in ascending
 * order.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ShadeCategoryTables {

    @JvmField
    val shadeCategoriesQuery: String = IndexSql.createIndexSql(
            "shade_categories",
            QueryBuilder.SortOrder.ASC,
            "parent_id"
    )

}
