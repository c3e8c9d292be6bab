/*
 * Builds ascending index statements on local_tag_link. There is a composite index on taggable_type
 * then taggable_id, and a single index on tag_id; each is declared twice with identical SQL.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object LocalTagLinkIndexes {
    /**
     * Columns keep argument order, giving the name local_tag_link_taggable_type_taggable_id_idx.
     */
    val taggableIndex = IndexSql.createIndexSql("local_tag_link", QueryBuilder.SortOrder.ASC, "taggable_type", "taggable_id")
    val tagIdIndex = IndexSql.createIndexSql("local_tag_link", QueryBuilder.SortOrder.ASC, "tag_id")
    val taggableLookupIndex = IndexSql.createIndexSql("local_tag_link", QueryBuilder.SortOrder.ASC, "taggable_type", "taggable_id")
    val tagIdLookupIndex = IndexSql.createIndexSql("local_tag_link", QueryBuilder.SortOrder.ASC, "tag_id")
}
