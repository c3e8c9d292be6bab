/*
 * Builds ascending index statements on configuration_id of furniture_configuration_accessory. All
 * four properties hold identical SQL.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object FurnitureAccessoryIndexes {
    /**
     * Yields "CREATE INDEX IF NOT EXISTS furniture_configuration_accessory_configuration_id_idx ON
     * furniture_configuration_accessory(configuration_id ASC)".
     */
    val configurationIdIndex = IndexSql.createIndexSql("furniture_configuration_accessory", QueryBuilder.SortOrder.ASC, "configuration_id")
    val configurationIdSortIndex = IndexSql.createIndexSql("furniture_configuration_accessory", QueryBuilder.SortOrder.ASC, "configuration_id")
    val configurationIdLookupIndex = IndexSql.createIndexSql("furniture_configuration_accessory", QueryBuilder.SortOrder.ASC, "configuration_id")
    val configurationIdUniqueIndex = IndexSql.createIndexSql("furniture_configuration_accessory", QueryBuilder.SortOrder.ASC, "configuration_id")
}
