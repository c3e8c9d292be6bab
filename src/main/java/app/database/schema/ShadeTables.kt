/*
 * Holds IndexSql.createIndexSql strings for shades on catalog_id and for shades_cc_search on
 * config_choice then _id, all ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ShadeTables {

    @JvmField
    val shadesQuery: String = IndexSql.createIndexSql(
            "shades",
            QueryBuilder.SortOrder.ASC,
            "catalog_id"
    )

    @JvmField
    val shadesCcSearchQuery: String = IndexSql.createIndexSql(
            "shades_cc_search",
            QueryBuilder.SortOrder.ASC,
            "config_choice",
            "_id"
    )

}
