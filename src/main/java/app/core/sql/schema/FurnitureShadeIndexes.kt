/*
 * Builds three identical ascending index statements on configuration_id of
 * furniture_configuration_shade, computed when the object is first accessed.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object FurnitureShadeIndexes {
    /**
     * The index is named furniture_configuration_shade_configuration_id_idx.
     */
    val shadeConfigurationIdIndex = IndexSql.createIndexSql("furniture_configuration_shade", QueryBuilder.SortOrder.ASC, "configuration_id")
    val shadeConfigurationIdSortIndex = IndexSql.createIndexSql("furniture_configuration_shade", QueryBuilder.SortOrder.ASC, "configuration_id")
    val shadeConfigurationIdLookupIndex = IndexSql.createIndexSql("furniture_configuration_shade", QueryBuilder.SortOrder.ASC, "configuration_id")
}
