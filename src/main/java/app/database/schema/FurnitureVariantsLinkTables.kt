/*
 * Holds the IndexSql.createIndexSql string for furniture_variants_link over variant_id then
 * furniture_id, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object FurnitureVariantsLinkTables {

    @JvmField
    val furnitureVariantsLinkQuery: String = IndexSql.createIndexSql(
            "furniture_variants_link",
            QueryBuilder.SortOrder.ASC,
            "variant_id",
            "furniture_id"
    )

}
