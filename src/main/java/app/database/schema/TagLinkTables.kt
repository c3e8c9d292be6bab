/*
 * Holds two IndexSql.createIndexSql strings for tag_links: one over taggable_type then
 * taggable_id, one over tag_id, both ascending.
 */
package app.database.schema

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object TagLinkTables {

    @JvmField
    val tagLinksTaggableQuery: String = IndexSql.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "taggable_type",
            "taggable_id"
    )

    @JvmField
    val tagLinksTagQuery: String = IndexSql.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "tag_id"
    )

}
