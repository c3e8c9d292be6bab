/*
 * Holds the IndexSql.createIndexSql string for shade_category_links over shade_id then
 * shade_category_id, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ShadeCategoryLinkTables {

    @JvmField
    val shadeCategoryLinksQuery: String = IndexSql.createIndexSql(
            "shade_category_links",
            QueryBuilder.SortOrder.ASC,
            "shade_id",
            "shade_category_id"
    )

}
