/*
 * Builds two identical ascending index statements, each on project_id of TempProjectTagLinks.
 */
package app.core.sql

import app.database.query.QueryBuilder

object TempProjectTagIndexes {
    val projectIdIndex = IndexSql.createIndexSql("TempProjectTagLinks", QueryBuilder.SortOrder.ASC, "project_id")
    val projectIdLinkIndex = IndexSql.createIndexSql("TempProjectTagLinks", QueryBuilder.SortOrder.ASC, "project_id")
}
