/*
 * Holds the IndexSql.createIndexSql string for options over option_item_id, variant_reference and
 * shade_references, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object OptionTables {

    @JvmField
    val optionsQuery: String = IndexSql.createIndexSql(
            "options",
            QueryBuilder.SortOrder.ASC,
            "option_item_id",
            "variant_reference",
            "shade_references"
    )

}
