/*
 * Builds ascending single-column index statements for TempRawData, one on raw_long_1 and one on
 * raw_string_1.
 */
package app.core.sql

import app.database.query.QueryBuilder

object TempRawDataIndexes {
    val rawLongIndex = IndexSql.createIndexSql("TempRawData", QueryBuilder.SortOrder.ASC, "raw_long_1")
    val rawStringIndex = IndexSql.createIndexSql("TempRawData", QueryBuilder.SortOrder.ASC, "raw_string_1")
}
