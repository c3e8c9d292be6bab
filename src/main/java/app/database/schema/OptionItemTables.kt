/*
 * Holds the IndexSql.createIndexSql string for option_items over item_reference, link_type and
 * furniture_reference, ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object OptionItemTables {

    @JvmField
    val optionItemsQuery: String = IndexSql.createIndexSql(
            "option_items",
            QueryBuilder.SortOrder.ASC,
            "item_reference",
            "link_type",
            "furniture_reference"
    )

}
