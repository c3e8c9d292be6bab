/*
 * Holds the SQL strings IndexSql.createIndexSql builds for accessories on catalog_id and for
 * accessories_cc_search on config_choice then _id, all ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object AccessoryTables {

    @JvmField
    val accessoriesQuery: String = IndexSql.createIndexSql(
            "accessories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id"
    )

    @JvmField
    val accessoriesCcSearchQuery: String = IndexSql.createIndexSql(
            "accessories_cc_search",
            QueryBuilder.SortOrder.ASC,
            "config_choice",
            "_id"
    )

}
