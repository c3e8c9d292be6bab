/*
 * Builds ascending index statements on project_id of user_capture. All five properties hold the
 * same SQL, so with IF NOT EXISTS, running several of them creates one index.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object UserCaptureIndexes {
    /**
     * The index is named user_capture_project_id_idx.
     */
    val userCaptureProjectIndex = IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val userCaptureProjectSortIndex = IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val userCaptureProjectLookupIndex = IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val userCaptureProjectUniqueIndex = IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val userCaptureProjectCreateIndex = IndexSql.createIndexSql("user_capture", QueryBuilder.SortOrder.ASC, "project_id")
}
