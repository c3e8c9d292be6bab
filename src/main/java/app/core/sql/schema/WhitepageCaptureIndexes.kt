/*
 * Builds six identical ascending index statements on project_id of whitepage_capture, computed
 * when the object is first accessed.
 */
package app.core.sql.schema

import app.core.sql.IndexSql
import app.database.query.QueryBuilder

object WhitepageCaptureIndexes {
    /**
     * Yields "CREATE INDEX IF NOT EXISTS whitepage_capture_project_id_idx ON
     * whitepage_capture(project_id ASC)".
     */
    val whitepageProjectIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val whitepageProjectSortIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val whitepageProjectLookupIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val whitepageProjectUniqueIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    val whitepageProjectCreateIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
    /**
     * Holds a CREATE INDEX statement, not a DROP, like its siblings.
     */
    val whitepageProjectDropIndex = IndexSql.createIndexSql("whitepage_capture", QueryBuilder.SortOrder.ASC, "project_id")
}
