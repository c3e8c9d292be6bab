/*
 * Holds the IndexSql.createIndexSql string for themes_cc_s over cc then _id, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ThemeSearchTables {

    @JvmField
    val themesCcSearchQuery: String = IndexSql.createIndexSql(
            "themes_cc_s",
            QueryBuilder.SortOrder.ASC,
            "cc",
            "_id"
    )

}
