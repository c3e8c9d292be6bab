/*
 * Builds ascending index statements on furniture_id of furniture_configuration. Every property and
 * the init block pass the same arguments, so they all yield one SQL string.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object FurnitureConfigurationIndexes {
    /**
     * Yields "CREATE INDEX IF NOT EXISTS furniture_configuration_furniture_id_idx ON
     * furniture_configuration(furniture_id ASC)".
     */
    val furnitureIdIndex = IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")
    val furnitureIdSortIndex = IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")
    val furnitureIdLookupIndex = IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")
    val furnitureIdUniqueIndex = IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")

    /**
     * Runs in declaration order, after furnitureIdUniqueIndex and before furnitureIdCreateIndex.
     */
    init {
        // Built but not kept
        IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")
    }

    val furnitureIdCreateIndex = IndexSql.createIndexSql("furniture_configuration", QueryBuilder.SortOrder.ASC, "furniture_id")
}
