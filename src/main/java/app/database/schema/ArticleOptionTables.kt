/*
 * Holds the IndexSql.createIndexSql string for ecolix_option over current_article_id, in ascending
 * order.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ArticleOptionTables {

    @JvmField
    val articleOptionQuery: String = IndexSql.createIndexSql(
            "ecolix_option",
            QueryBuilder.SortOrder.ASC,
            "current_article_id"
    )

}
