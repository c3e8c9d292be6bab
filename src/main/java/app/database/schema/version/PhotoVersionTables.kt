/*
 * Defines the photo_versions table and an IndexSql.createIndexSql string over fileable_type then
 * fileable_id; the CREATE TABLE text is assembled once in a run block when the object is first
 * accessed.
 */
package app.database.schema.version

import app.database.query.QueryBuilder
import app.core.sql.IndexSql

object PhotoVersionTables {

    /** Creates the photo versions table. */
    @JvmField
    val photoVersionsCreate: String = run {
        val sql = StringBuilder()
        sql.append("CREATE TABLE ").append("photo_versions").append(" (")
        sql.append("_id").append(" INTEGER")
        sql.append(" PRIMARY KEY").append(",").append("catalog_id").append(" INTEGER")
        sql.append(",").append("fileable_type").append(" TEXT").append(",")
        sql.append("fileable_id").append(" INTEGER").append(",").append("lang_id")
        sql.append(" INTEGER").append(",").append("orientation").append(" TEXT")
        // The result is CREATE TABLE photo_versions (_id INTEGER PRIMARY KEY,catalog_id
        // INTEGER,fileable_type TEXT,fileable_id INTEGER,lang_id INTEGER,orientation TEXT).
        return@run sql.append(")").toString()
    }

    @JvmField
    val photoVersionsQuery: String = IndexSql.createIndexSql(
            "photo_versions",
            QueryBuilder.SortOrder.ASC,
            "fileable_type",
            "fileable_id")

}
