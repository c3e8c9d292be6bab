/*
 * Builds three identical ascending index statements on capture_id of whitepage_capture_mask, each
 * named whitepage_capture_mask_capture_id_idx.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object WhitepageCaptureMaskIndexes {
    val captureMaskIndex = IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
    val captureMaskSortIndex = IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
    val captureMaskLookupIndex = IndexSql.createIndexSql("whitepage_capture_mask", QueryBuilder.SortOrder.ASC, "capture_id")
}
