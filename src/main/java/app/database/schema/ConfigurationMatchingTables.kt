/*
 * Holds the IndexSql.createIndexSql string for ecolix_configuration_matching over furniture_id
 * then theme_id, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object ConfigurationMatchingTables {

    @JvmField
    val configurationMatchingQuery: String = IndexSql.createIndexSql(
            "ecolix_configuration_matching",
            QueryBuilder.SortOrder.ASC,
            "furniture_id",
            "theme_id"
    )

}
