/*
 * Builds two identical ascending indexes on local_tag. Each yields "CREATE INDEX IF NOT EXISTS
 * local_tag_category_name_idx ON local_tag(category ASC,name ASC)".
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object LocalTagIndexes {
    val localTagNameIndex = IndexSql.createIndexSql("local_tag", QueryBuilder.SortOrder.ASC, "category", "name")
    val localTagNameSortIndex = IndexSql.createIndexSql("local_tag", QueryBuilder.SortOrder.ASC, "category", "name")
}
